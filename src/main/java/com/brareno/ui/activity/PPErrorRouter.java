package com.brareno.ui.activity;

import android.content.Context;

import com.brareno.core.exception.ApiFailException;
import com.brareno.core.exception.RequestFailException;
import com.brareno.core.exception.TimeoutException;
import com.brareno.core.exception.TokenExpiredException;
import com.brareno.core.internal.PPCore;
import com.brareno.ui.R;
import com.brareno.ui.internal.Utility;

import java.io.IOException;

/**
 * The message that the SDK's screens show for an error: the member error's own text, a network
 * or expired-login text, else the general failure text.
 */
public final class PPErrorRouter {

	private PPErrorRouter() {
	}

	public static String processError(Throwable e) {
		Context ctx = PPCore.getInstance().getCtx();
		if (e instanceof TokenExpiredException) {
			return ctx.getString(R.string.pp_err_token_expired);
		}
		if (e instanceof ApiFailException) {
			String msg = Utility.getLoginErrorString(ctx, (ApiFailException) e);
			if (msg == null) {
				msg = ((ApiFailException) e).getErrorMessageDetail();
			}
			if (msg != null && msg.length() > 0) {
				return msg;
			}
		}
		if (e instanceof RequestFailException || e instanceof TimeoutException || e instanceof IOException) {
			return ctx.getString(R.string.pp_error_network_diag);
		}
		return ctx.getString(R.string.pp_err_message_fail);
	}
}
