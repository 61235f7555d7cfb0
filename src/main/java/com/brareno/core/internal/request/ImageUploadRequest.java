/*
 * Describes a token-authenticated HTTPS POST to the profile update endpoint, sent as UTF-8
 * multipart form data, whose reply is a JsonResult holding a string-to-string map.
 */
package com.brareno.core.internal.request;

import com.google.gson.reflect.TypeToken;
import com.brareno.core.internal.request.dto.ApiAuthType;
import com.brareno.core.internal.request.dto.JsonResult;

import java.io.File;
import java.util.HashMap;

public class ImageUploadRequest 
extends BasicJsonUrlRequest<HashMap<String, String>>{
	
	File tempFile = null;

	public ImageUploadRequest() {
		super(RequestScheme.HTTPS, HttpMethod.POST, "/accounts/profile/2/update", new TypeToken<JsonResult<HashMap<String, String>>>(){}.getType(), ApiAuthType.TOKEN_AUTH);
	}

	@Override
	public PPHandler<String> getRequestHandler() {
		PPHandler<String> h = new MultiPartRequestHandler("UTF-8", getMethod().name(), getAuthType());
		return h;
	}
}
