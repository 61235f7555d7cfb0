// Part of the cafe SDK replacement (see Glink): the answers of the cafe API (JSON read by Gson).
package com.naver.glink.android.sdk.api;

import com.naver.glink.android.sdk.model.BaseModel;
import com.naver.glink.android.sdk.model.Menu;

import java.util.List;

public class Responses {

    public static class CafeResponse extends Response {
        public int cafeId;
        public String cafeName;
        public boolean hasNewNoticeArticle;
        public boolean hasNewEventArticle;
    }

    public static class Article extends BaseModel {
        public int articleId;
        public int menuId;
        public String subject;
        public String writer;
        public String content;

        @Override
        public String toString() {
            return subject + " - " + writer;
        }
    }

    public static class ArticlesResponse extends Response {
        public Menu menu;
        public List<Article> articles;
    }

    public static class ArticleResponse extends Response {
        public Article article;
    }

    public static class MenusResponse extends Response {
        public List<Menu> menus;
    }

    public static class ProfileResponse extends Response {
        public String nickname;
        public List<Article> articles;
    }
}
