/*
 * Bundles several CompositeReqItem sub-requests into one token-authenticated HTTPS POST to
 * /composite and splits the reply back into one CompositeRespItem per request id.
 * makeCompositeReqParam must run before sending: it adds shared params to each item, resolves
 * their paths, and puts the serialized list and the sub-requests' method into the outer params.
 * handleResponse then uses each item's respType to decode the matching entry of the response
 * object. shouldAllRequestSuccess decides whether a failed sub-request only marks its own entry or
 * is also passed to RequestHelper.processError.
 */
package com.brareno.core.internal.request;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.brareno.core.internal.request.dto.ApiAuthType;
import com.brareno.core.internal.request.dto.CompositeRespItem;
import com.brareno.core.internal.request.dto.JsonResult;
import com.brareno.core.internal.util.PPLog;
import com.brareno.core.internal.util.Util;
import com.brareno.core.model.ErrorCode;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;

public class CompositeUrlRequest implements
		UrlRequest<Map<String, CompositeRespItem>, String>{
	
	/**
	 * Process-wide counter giving each instance a distinct reqId that prefixes its log lines.
	 */
	private static final AtomicInteger REQ_COUNT = new AtomicInteger();
	
	private final static String url = "/composite";
	
	// composite's reqItems
	private List<CompositeReqItem> reqList;
	// method of the original requests
	private HttpMethod reqMethod;
	//true로 설정할경우 원본req중 하나라도 실패시 전체조작 네트워크에러
	private boolean shouldAllRequestSuccess = true;

	/**
	 * for logging
	 */
	private int reqId = 0;
	
	public CompositeUrlRequest(List<CompositeReqItem> reqItems, HttpMethod httpMethod) {
		
		this.reqList = reqItems;
		this.reqMethod = httpMethod;
		
		reqId = REQ_COUNT.getAndIncrement();
	}
	
	public CompositeUrlRequest(HttpMethod httpMethod) {
		this(new ArrayList<CompositeReqItem>(), httpMethod);
	}

	public boolean isShouldAllRequestSuccess() {
		return shouldAllRequestSuccess;
	}

	public void setShouldAllRequestSuccess(boolean shouldAllRequestSuccess) {
		this.shouldAllRequestSuccess = shouldAllRequestSuccess;
	}

	@Override
	public String getRawUrl() {
		return url;
	}

	@Override
	public RequestScheme getScheme() {
		return RequestScheme.HTTPS;
	}

	/**
	 * The outer call is always POST; the sub-requests' own method travels as the req_method
	 * parameter.
	 */
	@Override
	public HttpMethod getMethod() {
		return HttpMethod.POST;
	}

	public List<CompositeReqItem> getReqList() {
		return reqList;
	}

	public void setReqList(List<CompositeReqItem> reqList) {
		this.reqList = reqList;
	}
	
	public void addReqItem(CompositeReqItem reqItem) {
		reqList.add(reqItem);
	}

	@SuppressWarnings("unchecked")
	@Override
	public Map<String, CompositeRespItem> handleResponse(String str) throws Exception {
		
		PPLog.d("pplus_network", "["+reqId+"]" + "respBody Str:" + str);

		JsonObject j = new JsonParser().parse(str).getAsJsonObject();
		Gson gson = Util.getGson();
		
		Map<String, CompositeRespItem> respMap;
		// 여기 바디가 에러인 경우임
		if(j.has("error_params")) {
			JsonResult<Object> errResult = gson.fromJson(str, new TypeToken<JsonResult<Object>>(){}.getType());
			// for make fail result
			respMap = RequestHelper.processError(errResult);
		} else {
			// map of (requestId, resultType)
			Map<String, Type> reqIdAndType = Util.newMap();
			// 결과item과 원 request item을 요청id에 맞춰서 매칭하기 위함
			for(CompositeReqItem reqItem : reqList) {
				reqIdAndType.put(reqItem.getRequestId(), reqItem.getRespType());
			}
			
			// create empty return value
			respMap = Util.newMap();
			
			Set<Entry<String, JsonElement>> entrySet = j.entrySet();
			// Each key of the response object is a request id; an entry whose parsing throws is
			// recorded as a failed item without stopping the others.
			for(Entry<String, JsonElement> entry : entrySet) {
				// get requestId by json key
				String requestId = entry.getKey();
				boolean processingError = false;
				try {
					// get real result type of json by request id
					Type resultType = reqIdAndType.get(requestId);
					JsonObject jo = entry.getValue().getAsJsonObject();
					String resultCode = jo.get("result_code").getAsString();
					
					CompositeRespItem compositeResInfo = null;
					
					if(resultCode.equals(ErrorCode.API_OK.code)) {
						// resultType exist in reqItem
						JsonResult<?> result = gson.fromJson(entry.getValue(), resultType);
						compositeResInfo = CompositeRespItem.create(result, true);
					} else {
						// if error...
						compositeResInfo = CompositeRespItem.create(null, false);
						// With shouldAllRequestSuccess false, the failure stays in its own entry;
						// with it true, the error fields are read to build a JsonResult for
						// RequestHelper.processError.
						if(shouldAllRequestSuccess) {
							// These fields are read before processingError is set, so a missing
							// field is caught below as an ordinary failed entry rather than
							// aborting the response.
							String errorHost = jo.get("error_host").getAsString();
							String errorTimestamp = jo.get("error_timestamp").getAsString();
							String errorMessage = jo.get("error_message").getAsString();
							String errorMessageDetail = jo.get("error_message_detail").getAsString();
							String resultMsg = jo.get("result_msg").getAsString();
							
							Map<String, Object> errorParams = getErrorParamMap(jo);
							
							JsonResult<Map<String, JsonElement>> errResult = 
									new JsonResult<Map<String, JsonElement>>(
											resultCode, resultMsg, errorParams, errorHost, errorTimestamp, errorMessage, errorMessageDetail);
							
							// If this throws, the catch below rethrows it and the whole request
							// fails.
							processingError = true;
							RequestHelper.processError(errResult);
						}
					}
					
					// Also reached with the failed item when processError returns without
					// throwing.
					respMap.put(requestId, compositeResInfo);
				} catch (Exception e) {
					PPLog.e("pplus_network", "["+requestId+"]" + "exception in composite req ", e);
					if(processingError) {
						throw e;
					}
					// 실패로 간주
					respMap.put(requestId, 
							new CompositeRespItem(null, false));
				}
			}
			PPLog.i("pplus_network", "["+reqId+"]" + "composite json request success");
		}

		return respMap;
	}

	@Override
	public String toString() {
		return "CompositeUrlRequest [reqList=" + reqList + ", reqMethod="
				+ reqMethod + ", shouldAllRequestSuccess="
				+ shouldAllRequestSuccess + ", reqId=" + reqId + "]";
	}

	@Override
	public ApiAuthType getAuthType() {
		return ApiAuthType.TOKEN_AUTH;
	}

	/**
	 * Must run before the request is sent, since item paths are resolved here: each item gets
	 * local_cd from the outer params and device_cd ANDROID before generateReqPath, so its path is
	 * built with them present.
	 */
	public void makeCompositeReqParam(Map<String, Object> singleRequestParams) {
		String localCd = (String) singleRequestParams.get("local_cd");
		
		for(CompositeReqItem req : reqList) {
			req.getParams().put("local_cd", localCd);
			req.getParams().put("device_cd", "ANDROID");
			req.generateReqPath();
		}
		
		singleRequestParams.put("req_method", reqMethod.name());
		// Items are serialized after their paths are resolved, so req_path in the JSON is the
		// final path.
		singleRequestParams.put("req", Util.getGson().toJson(reqList));
	}

	@Override
	public boolean isExternalRequest() {
		return false;
	}

	@SuppressWarnings("unchecked")
	private Map<String, Object> getErrorParamMap(JsonObject jo) {
		Map<String, Object> errorParams = Util.newMap();
		JsonElement errorParam = jo.get("error_params");
		if(!errorParam.isJsonNull()) {
			JsonObject errorParamObj = jo.get("error_params").getAsJsonObject();
			for(Entry<String, JsonElement> e : errorParamObj.entrySet()) {
				errorParams.put(e.getKey(), e.getValue().getAsString());
			}
		} 
		return errorParams;
	}

	public int getReqId() {
		return reqId;
	}

	@Override
	public boolean isStaticRequest() {
		return false;
	}

	@Override
	public PPHandler<String> getRequestHandler() {
		// Builds the handler with POST and token auth, matching getMethod and getAuthType.
		BasicRequestHandler h = new BasicRequestHandler(getMethod().name(), getAuthType());
		return h;
	}
	
}
