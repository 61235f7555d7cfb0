/*
 * Holds one sub-request of a composite call. Gson writes req_id, req_path and params, while
 * respType and method, marked @JsonExclude, stay local for matching and decoding the response.
 * Parameter values are turned into strings up front, and generateReqPath later rebuilds the path
 * from the raw path and those params.
 */
package com.brareno.core.internal.request;

import com.google.gson.annotations.SerializedName;
import com.brareno.core.internal.util.JsonExclude;
import com.brareno.core.internal.util.Util;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

public class CompositeReqItem {

	@SerializedName("req_id")
	private String requestId = null;
	@SerializedName("req_path")
	private String reqPath = null;

	@JsonExclude
	private Type respType = null;
	
	@JsonExclude
	private HttpMethod method = null;
	
	private Map<String, String> params = null;

	public CompositeReqItem(String requestId, String rawReqPath,
			Map<String, ? super Object> originalParams, Type respType,
			HttpMethod httpMethod) {
		super();
		this.requestId = requestId;
		this.params = new HashMap<String, String>();
		// Copies into a new map, so later changes to originalParams are not seen; null values stay
		// null instead of becoming the text "null".
		if (originalParams != null) {
			for (Map.Entry<String, ? super Object> entry : originalParams
					.entrySet()) {
				Object value = entry.getValue();
				String valueStr = value == null ? null : value.toString();
				params.put(entry.getKey(), valueStr);
			}
		}
		this.method = httpMethod;
		this.respType = respType;
		this.reqPath = rawReqPath;

	}
	
	public CompositeReqItem(String requestId, BasicJsonUrlRequest<?> req, Map<String, ? super Object> originalParams) {
		this(requestId, req.getRawUrl(), originalParams, req.type, req.method);
	}
	
	/**
	 * Must run after every path parameter is in params; CompositeUrlRequest adds local_cd and
	 * device_cd first, then calls this.
	 */
	public void generateReqPath() {
		this.reqPath = Util.applyPathParam(this.reqPath, this.params, true);
	}

	public String getRequestId() {
		return requestId;
	}

	public String getReqPath() {
		return reqPath;
	}

	public Map<String, String> getParams() {
		return params;
	}

	public Type getRespType() {
		return respType;
	}

	public void setReqPath(String reqPath) {
		this.reqPath = reqPath;
	}

	public HttpMethod getMethod() {
		return method;
	}

	@Override
	public String toString() {
		return "CompositeReqItem [requestId=" + requestId + ", reqPath="
				+ reqPath + ", respType=" + respType + ", method=" + method
				+ ", params=" + toStringParams(params) + "]";
	}

	private String toStringParams(Map<String, String> params) {
		StringBuilder sb = new StringBuilder("{");
		for (Map.Entry<String, String> e : params.entrySet()) {
			sb.append(e.getKey()).append("=");
			// Values of keys that Util.isSecureAttribute flags are printed as *** so they do not
			// appear in logs.
			if(Util.isSecureAttribute(e.getKey())) {
				sb.append("***");
			} else {
				sb.append(e.getValue());
			}
		}
		return sb.append("}").toString();
	}
	 

}
