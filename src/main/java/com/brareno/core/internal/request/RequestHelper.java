package com.brareno.core.internal.request;

import com.brareno.core.exception.ApiFailException;
import com.brareno.core.exception.TokenExpiredException;
import com.brareno.core.internal.request.dto.JsonResult;
import com.brareno.core.model.ErrorCode;

import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Path variables and the failure of an API answer.
 */
public class RequestHelper {

    private static final Pattern VARIABLE = Pattern.compile("\\{([a-zA-Z_]+)\\}");

    /**
     * Fills each {name} of the path from the parameter of that name ({version} defaults to the API
     * version). With remove set, the parameters used are taken out of the map. A variable with no
     * value stays as it is.
     */
    public static String setPathVariables(String rawPath, Map<String, ?> params, boolean remove) {
        Matcher m = VARIABLE.matcher(rawPath);
        StringBuffer sb = new StringBuffer();
        while (m.find()) {
            String name = m.group(1);
            Object value = params == null ? null : params.get(name);
            if (value == null && "version".equals(name)) {
                value = RequestProcessor.API_VERSION;
            }
            if (value != null && remove) {
                params.remove(name);
            }
            m.appendReplacement(sb, Matcher.quoteReplacement(value == null ? m.group() : value.toString()));
        }
        m.appendTail(sb);
        return sb.toString();
    }

    /**
     * Throws the failure of an answer whose result code is not API_OK: a TokenExpiredException for
     * an expired token, otherwise an ApiFailException. Typed so that it can stand where a result
     * is due; it never returns.
     */
    public static <T> T processError(JsonResult<?> result) throws ApiFailException {
        if (result == null) {
            throw new ApiFailException(ErrorCode.API_ERR_UNKNOWN);
        }
        @SuppressWarnings("unchecked")
        Map<String, Object> params = result.getErrorParams();
        if (ErrorCode.API_ERR_AUTH_EXPIRED_AUTHTOKEN.code.equals(result.getResultCode())) {
            throw new TokenExpiredException(result.getResultMsg(), params, result.getErrorMessageDetail());
        }
        throw new ApiFailException(result.getResultCode(), result.getResultMsg(), params,
                result.getErrorMessageDetail());
    }
}
