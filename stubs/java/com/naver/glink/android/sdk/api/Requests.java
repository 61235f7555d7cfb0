// Part of the cafe SDK replacement (see Glink): the cafe API calls, all GET on the API host with
// the cafe's id.
package com.naver.glink.android.sdk.api;

import com.naver.glink.android.sdk.GlinkConfig;

import java.util.HashMap;
import java.util.Map;

public class Requests {
    static final int TIMEOUT_MS = 10000;

    private static <T extends Response> Request<T> get(String path, Map<String, String> parameters, Class<T> responseClass) {
        parameters.put("cafeId", String.valueOf(GlinkConfig.getInstance().cafeId));
        return new Request<>(com.android.volley.Request.Method.GET, GlinkConfig.getInstance().hosts.apiHost, path,
                parameters, null, responseClass, TIMEOUT_MS);
    }

    public static Request<Responses.CafeResponse> cafeRequest() {
        return get("/cafe", new HashMap<String, String>(), Responses.CafeResponse.class);
    }

    public static Request<Responses.MenusResponse> menusRequest() {
        return get("/menus", new HashMap<String, String>(), Responses.MenusResponse.class);
    }

    /** Articles of a menu type ("notice", "event"), of one menu (menuId), or the latest of all. */
    public static Request<Responses.ArticlesResponse> articlesRequest(String menuType, int menuId) {
        Map<String, String> parameters = new HashMap<>();
        if (menuType != null) {
            parameters.put("menuType", menuType);
        }
        if (menuId != -1) {
            parameters.put("menuId", String.valueOf(menuId));
        }
        return get("/articles", parameters, Responses.ArticlesResponse.class);
    }

    public static Request<Responses.ArticleResponse> articleRequest(int articleId) {
        return get("/articles/" + articleId, new HashMap<String, String>(), Responses.ArticleResponse.class);
    }

    public static Request<Responses.ArticlesResponse> searchRequest(int menuId, String query) {
        Map<String, String> parameters = new HashMap<>();
        parameters.put("menuId", String.valueOf(menuId));
        parameters.put("query", query);
        return get("/search", parameters, Responses.ArticlesResponse.class);
    }

    public static Request<Responses.ProfileResponse> profileRequest() {
        return get("/profile", new HashMap<String, String>(), Responses.ProfileResponse.class);
    }
}
