/*
 * Hosts a tab bar of five content screens (home, notice, event, menu, profile) and the overlay
 * screens (article list, single article, search) that sit on top of them in one container. On
 * first creation the tabs are built, the start target from the arguments is applied, and tab
 * switches hide and show the tab fragments in a single transaction. Overlays are pushed with named
 * back-stack entries so they can be popped by name, and every tab switch pops all three first.
 * Cafe data loaded on each resume updates the new-article dots on the notice and event tabs. The
 * field currentType records the selected tab and drives the activated state of the tab views.
 */
package com.naver.glink.android.sdk.ui;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.naver.glink.android.sdk.Glink;
import com.naver.glink.android.sdk.GlinkConfig;
import com.naver.glink.android.sdk.R;
import com.naver.glink.android.sdk.StartTo;
import com.naver.glink.android.sdk.api.CafeResponseLoader;
import com.naver.glink.android.sdk.model.BaseModel;
import com.naver.glink.android.sdk.model.Menu;
import com.naver.glink.android.sdk.ui.base.BaseFragment;
import com.naver.glink.android.sdk.ui.base.FragmentStackUtil;
import com.naver.glink.android.sdk.ui.base.RefreshableFragment;
import com.naver.glink.android.sdk.ui.home.HomeFragment;
import com.naver.glink.android.sdk.util.LoginHelper;
import com.naver.glink.android.sdk.util.ViewUtil;
import com.nhn.android.naverlogin.OAuthLoginHandler;
import com.squareup.otto.Subscribe;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class TabsFragment extends BaseFragment {

    private static final String TAG = TabsFragment.class.getSimpleName();

    private static final String ARG_START_TO = "com.naver.glink.ARG_START_TO";

    public static TabsFragment newInstance(StartTo startTo) {
        TabsFragment tabsFragment = new TabsFragment();
        Bundle args = new Bundle();
        args.putParcelable(ARG_START_TO, startTo);
        tabsFragment.setArguments(args);
        return tabsFragment;
    }

    private static final String ARTICLES_BACK_STACK = "glink.articles.back_stack";

    private final static String ARTICLE_BACK_STACK = "glink.article.back_stack";

    private final static String SEARCH_BACK_STACK = "glink.search.back_stack";

    private static final String ARTICLES_FRAGMENT_TAG = "com.naver.glink.ARTICLES_FRAGMENT_TAG";

    private static final String ARTICLE_FRAGMENT_TAG = "com.naver.glink.ARTICLE_FRAGMENT_TAG";

    private static final String SEARCH_FRAGMENT_TAG = "com.naver.glink.SEARCH_FRAGMENT_TAG";

    /**
     * Builds a new list on each call: the three overlay tags first, then one tag per tab type in
     * enum order. findVisibleFragment depends on this order, so an overlay that is visible is
     * found before any tab fragment.
     */
    public static List<String> getFragmentTags() {
        List<String> tags = new ArrayList<>();
        tags.add(ARTICLES_FRAGMENT_TAG);
        tags.add(ARTICLE_FRAGMENT_TAG);
        tags.add(SEARCH_FRAGMENT_TAG);
        for (Tab.Type type : Tab.Type.values()) {
            tags.add(type.fragmentTag);
        }
        return tags;
    }

    /**
     * Removes every fragment this class may have placed, found by its tag, in one committed
     * transaction; tags with no fragment are skipped.
     */
    public static void removeAllFragments(FragmentManager fragmentManager) {
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        for (String tag : getFragmentTags()) {
            Fragment fragment = fragmentManager.findFragmentByTag(tag);
            if (fragment != null) {
                transaction.remove(fragment);
            }
        }
        transaction.commit();
    }

    /**
     * Pairs a tab type with the fragment it shows, plus the new-article flag and whether that
     * fragment has been added to the manager yet.
     */
    public static class Tab extends BaseModel {
        public enum Type {
            HOME(R.drawable.gl_navi1),
            NOTICE(R.drawable.gl_navi2),
            EVENT(R.drawable.gl_navi3),
            MENU(R.drawable.gl_navi4),
            PROFILE(R.drawable.gl_navi5);

            public final int iconRes;

            public final String fragmentTag;

            /**
             * The tag joins the constant name and the enum class name, for example "HOME:"
             * followed by the class name, so each type gets a distinct fragment tag.
             */
            Type(int iconRes) {
                this.iconRes = iconRes;
                fragmentTag = name() + ":" + getClass().getName();
            }
        }

        public final Type type;

        public final Fragment fragment;

        public boolean hasNewArticle;

        public boolean added;

        Tab(Type type, Fragment fragment, boolean hasNewArticle) {
            this.type = type;
            this.fragment = fragment;
            this.hasNewArticle = hasNewArticle;
        }
    }

    private static Tab createTab(Tab.Type type, Fragment fragment, boolean hasNewArticle) {
        return new Tab(type, fragment, hasNewArticle);
    }

    private StartTo startTo;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        // startTo stays null when no arguments were set, so applyStartTo expects newInstance to
        // have been used.
        if (args != null) {
            startTo = args.getParcelable(ARG_START_TO);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_tabs, container, false);
    }

    private List<Tab> tabs;

    private ViewGroup tabsView;

    @Override
    public void onViewCreated(final View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // After a state restore the tabs are not rebuilt and Glink.stop is called instead, so tabs
        // and tabsView are only set when there is no saved state.
        if (savedInstanceState != null) {
            Glink.stop(getActivity());
        } else {
            tabsView = (ViewGroup) view.findViewById(R.id.tabs_view);
            setupTabs(tabsView);
            applyStartTo(startTo);
        }
    }

    /**
     * Selects the start tab first, then at most one overlay: a menu id other than -1 marks that
     * menu in the menu tab and opens its article list, and only when no menu id is given does an
     * article id other than -1 open that article.
     */
    private void applyStartTo(StartTo startTo) {
        selectTab(startTo.tabType);
        if (startTo.menuId != -1) {
            ((MenuFragment) findTab(Tab.Type.MENU).fragment).setSelectedMenuId(startTo.menuId);
            showMenu(startTo.menuId);
        } else if (startTo.articleId != -1) {
            showArticle(startTo.articleId);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Asks for cafe data on every resume; the result comes back through onCafeResponseLoaded
        // below.
        CafeResponseLoader.load(getActivity());
    }

    @Subscribe
    public void onCafeResponseLoaded(CafeResponseLoader.LoadedEvent event) {
        // A null response leaves the dots unchanged; otherwise only the notice and event flags are
        // copied before the tab views are re-bound.
        if (event.cafeResponse != null) {
            findTab(Tab.Type.NOTICE).hasNewArticle = event.cafeResponse.hasNewNoticeArticle;
            findTab(Tab.Type.EVENT).hasNewArticle = event.cafeResponse.hasNewEventArticle;
            updateNewIcons();
        }
    }

    /**
     * Creates the five tabs in bar order, each fragment built now but added to the manager only on
     * first selection. Each item view is sized from the layout config and holds its TabViewHolder
     * as its tag, so updateNewIcons can find it later.
     */
    private void setupTabs(ViewGroup tabsView) {
        tabs = new ArrayList<>();
        tabs.add(createTab(Tab.Type.HOME, HomeFragment.newInstance(), false));
        tabs.add(createTab(Tab.Type.NOTICE, ArticlesFragment.newInstance(Tab.Type.NOTICE, -1), false));
        tabs.add(createTab(Tab.Type.EVENT, ArticlesFragment.newInstance(Tab.Type.EVENT, -1), false));
        tabs.add(createTab(Tab.Type.MENU, MenuFragment.newInstance(), false));
        tabs.add(createTab(Tab.Type.PROFILE, ProfileFragment.newInstance(false), false));

        // In landscape the tab bar is vertical, so only its width is fixed
        ViewGroup.LayoutParams containerParams = tabsView.getLayoutParams();
        if (GlinkConfig.isLandscape()) {
            containerParams.width = GlinkConfig.getLayoutConfig().tabWidth;
        } else {
            containerParams.height = GlinkConfig.getLayoutConfig().tabHeight;
        }
        tabsView.setLayoutParams(containerParams);
        for (Tab tab : tabs) {
            final View view = LayoutInflater.from(getActivity()).inflate(R.layout.item_tab, tabsView, false);
            final TabViewHolder holder = new TabViewHolder(tab.type, view);
            holder.bind(tab);
            view.setTag(holder);
            int w = GlinkConfig.getLayoutConfig().tabWidth;
            int h = GlinkConfig.getLayoutConfig().tabHeight;
            tabsView.addView(view, new LinearLayout.LayoutParams(w, h));
        }
    }

    /**
     * Re-binds each tab view to its current Tab, which refreshes its activated state and
     * new-article dot; children without a TabViewHolder tag are skipped.
     */
    private void updateNewIcons() {
        for (int i = 0; i < tabsView.getChildCount(); i++) {
            View view = tabsView.getChildAt(i);
            if (view.getTag() instanceof TabViewHolder) {
                TabViewHolder holder = (TabViewHolder) view.getTag();
                holder.bind(findTab(holder.type));
            }
        }
    }

    @Subscribe
    public void onMenuSelected(MenuFragment.MenuSelectedEvent event) {
        showMenu(event.menu.getMenuId());
    }

    /**
     * Holds the views of one tab item for a fixed type; bind only applies a Tab of that same type.
     */
    class TabViewHolder {
        final Tab.Type type;

        final View view;

        final ImageView image;

        final ImageView newIcon;

        TabViewHolder(Tab.Type type, View view) {
            this.type = type;
            this.view = view;
            image = ((ImageView) view.findViewById(R.id.image_view));
            newIcon = ((ImageView) view.findViewById(R.id.new_icon));
            // The new-article dot is resized to 11 by 11 through the layout config, then placed
            // with rules and margins that differ by orientation: 7dp margins in landscape, 16dp
            // and 8dp margins in portrait.
            GlinkConfig.getLayoutConfig().resizeView(getActivity(), newIcon, 11, 11);
            if (GlinkConfig.isLandscape()) {
                ViewUtil.addRules(newIcon, Arrays.asList(10, 11));
                ViewUtil.setMargins(newIcon, 0, ViewUtil.dpToPx(7.0F, getActivity()), ViewUtil.dpToPx(7.0F, getActivity()), 0);
            } else {
                ViewUtil.addRules(newIcon, Arrays.asList(11, 12));
                ViewUtil.setMargins(newIcon, 0, 0, ViewUtil.dpToPx(16.0F, getActivity()), ViewUtil.dpToPx(8.0F, getActivity()));
            }
        }

        /**
         * Sets the click listener again on each bind, capturing the Tab passed in, and marks the
         * view activated only when its type equals currentType.
         */
        void bind(final Tab tab) {
            if (tab.type == type) {
                view.setActivated(type == currentType);
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        switchToTab(tab);
                    }
                });
                image.setImageResource(tab.type.iconRes);
                image.setContentDescription(tab.type.name());
                newIcon.setVisibility(tab.hasNewArticle ? View.VISIBLE : View.GONE);
            }
        }

    }

    /**
     * Entry point for selecting a tab by type; findTab returns null for a type not in tabs.
     */
    public void selectTab(Tab.Type type) {
        final Tab tab = findTab(type);
        switchToTab(tab);
    }

    /**
     * True while a login dialog opened by switchToTab is pending, so a second profile tap does not
     * open another dialog.
     */
    boolean loginPending;

    /**
     * Holds the fragment only weakly so a pending login does not keep it alive; the result is
     * ignored once the fragment is gone or detached.
     */
    private static class LoginCallback extends OAuthLoginHandler {

        private final WeakReference<TabsFragment> fragmentRef;

        private final Tab.Type tabType;

        LoginCallback(TabsFragment fragment, Tab.Type tabType) {
            this.fragmentRef = new WeakReference<>(fragment);
            this.tabType = tabType;
        }

        @Override
        public void run(boolean success) {
            TabsFragment fragment = fragmentRef.get();
            if (fragment != null && fragment.getActivity() != null) {
                fragment.loginPending = false;
                // On success the same tab is selected again through the normal path; any exception
                // from that call is logged rather than thrown out of the login handler.
                if (success) {
                    try {
                        fragment.selectTab(tabType);
                    } catch (Exception e) {
                        Log.e(TAG, "exception: " + e);
                    }
                }
            }
        }
    }

    /**
     * Selecting the profile tab without login opens a login dialog instead of switching; all other
     * cases switch at once.
     */
    private void switchToTab(final Tab tab) {
        // The profile tab requires login; ask for it first
        if (tab.type == Tab.Type.PROFILE && !LoginHelper.isLoggedIn((Context) getActivity())) {
            if (!loginPending) {
                loginPending = true;
                LoginHelper.createLoginDialog(getActivity(), new LoginCallback(this, tab.type)).setMessage(getString(R.string.require_login_message), new DialogHelper.DialogListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Any button other than positive clears the pending flag, and when no tab
                        // has been selected yet, for example when the start tab was the profile,
                        // it falls back to home so the screen is not left empty.
                        if (which != DialogInterface.BUTTON_POSITIVE) {
                            TabsFragment.this.loginPending = false;
                            if (currentType == null) {
                                TabsFragment.this.selectTab(Tab.Type.HOME);
                            }
                        }
                    }

                    @Override
                    public void onCanceled(DialogInterface dialog) {
                        super.onCanceled(dialog);
                        TabsFragment.this.loginPending = false;
                    }
                }).show();
            }
        } else {
            // Every tab switch first closes all three overlay back stacks and hides a reused
            // article list, so a new tab never opens under an old overlay.
            resetViewState();
            for (String backStack : Arrays.asList(ARTICLE_BACK_STACK, ARTICLES_BACK_STACK, SEARCH_BACK_STACK)) {
                popBackStack(backStack);
            }
            final FragmentManager fragmentManager = getFragmentManager();
            final FragmentTransaction transaction = fragmentManager.beginTransaction();
            ArticlesFragment articlesFragment = findArticlesFragment();
            if (articlesFragment != null) {
                transaction.hide(articlesFragment);
            }
            // The chosen tab is added on its first selection, checked by both the added flag and
            // its tag in the manager, and shown afterwards; other tabs are hidden only if the
            // manager already holds them, because hiding a never-added fragment is not wanted
            // here.
            for (Tab candidate : tabs) {
                if (candidate.fragment != null) {
                    if (candidate.equals(tab)) {
                        if (!candidate.added && getFragmentManager().findFragmentByTag(candidate.type.fragmentTag) == null) {
                            candidate.added = true;
                            transaction.add(R.id.tab_contents, candidate.fragment, candidate.type.fragmentTag);
                        } else {
                            transaction.show(candidate.fragment);
                        }
                    } else {
                        if (getFragmentManager().findFragmentByTag(candidate.type.fragmentTag) != null) {
                            transaction.hide(candidate.fragment);
                        }
                    }
                }
            }
            // State loss is allowed because this can run from the login callback, which may arrive
            // after the activity state has been saved.
            transaction.commitAllowingStateLoss();

            // On the very first switch currentType is null, findTab returns null, and no tab is
            // told it was unselected.
            Tab currentTab = findTab(currentType);
            if (currentTab != null && currentTab.fragment instanceof RefreshableFragment) {
                ((RefreshableFragment) currentTab.fragment).onTabUnselected();
            }
            if (tab.fragment instanceof RefreshableFragment) {
                ((RefreshableFragment) tab.fragment).onTabSelected();
            }
            // currentType is set before updateNewIcons so the newly chosen tab is drawn as
            // activated.
            currentType = tab.type;

            updateNewIcons();
        }
    }

    private ArticlesFragment findArticlesFragment() {
        return (ArticlesFragment) getFragmentManager().findFragmentByTag(ARTICLES_FRAGMENT_TAG);
    }

    /**
     * The article list fragment is reused when present, only changing its menu id, so showFragment
     * shows it again instead of adding a second copy.
     */
    public void showMenu(int menuId) {
        ArticlesFragment fragment = findArticlesFragment();
        if (fragment == null) {
            fragment = ArticlesFragment.newInstance(Tab.Type.MENU, menuId);
        } else {
            fragment.setMenuId(menuId);
        }
        showFragment(fragment, ARTICLES_FRAGMENT_TAG, ARTICLES_BACK_STACK);
    }

    public void popArticles() {
        popBackStack(ARTICLES_BACK_STACK);
    }

    /**
     * A new article fragment is built each time, so showFragment always adds it rather than
     * showing an old one.
     */
    public void showArticle(int articleId) {
        showFragment(ArticleFragment.newInstance(articleId), ARTICLE_FRAGMENT_TAG, ARTICLE_BACK_STACK);
    }

    public void popArticle() {
        popBackStack(ARTICLE_BACK_STACK);
    }

    public void showSearch(Menu menu) {
        showFragment(SearchFragment.newInstance(menu), SEARCH_FRAGMENT_TAG, SEARCH_BACK_STACK);
    }

    public void popSearch() {
        popBackStack(SEARCH_BACK_STACK);
    }

    /**
     * Does nothing while no fragment manager is available. The fragment is added when the tag does
     * not map to this very instance, otherwise shown; the first visible fragment found is hidden
     * and the change goes on the named back stack, so popping that name restores it.
     */
    private void showFragment(Fragment fragment, String fragmentTag, String backStackTag) {
        final FragmentManager fragmentManager = getFragmentManager();
        if (fragmentManager != null) {
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            if (fragmentManager.findFragmentByTag(fragmentTag) != fragment) {
                transaction.add(R.id.tab_contents, fragment, fragmentTag);
            } else {
                transaction.show(fragment);
            }
            // Because overlay tags are checked first, opening an article over the article list
            // hides the list, not the tab beneath it.
            Fragment visibleFragment = findVisibleFragment();
            if (visibleFragment != null) {
                transaction.hide(visibleFragment);
            }
            transaction.addToBackStack(backStackTag).commit();
        }
    }

    private void popBackStack(String backStackTag) {
        FragmentStackUtil.popBackStack(getActivity(), getFragmentManager(), backStackTag);
    }

    /**
     * Linear search over the five tabs; returns null when the type is null or not present.
     */
    private Tab findTab(Tab.Type type) {
        Tab tab = null;
        for (Tab candidate : tabs) {
            if (candidate.type == type) {
                tab = candidate;
                break;
            }
        }
        return tab;
    }

    public Tab.Type getCurrentType() {
        return currentType;
    }

    /**
     * Null until the first tab switch completes.
     */
    Tab.Type currentType;

    /**
     * Returns the first visible fragment in getFragmentTags order, or null when none of the tagged
     * fragments is visible.
     */
    private Fragment findVisibleFragment() {
        Fragment visibleFragment = null;
        for (String tag : getFragmentTags()) {
            Fragment fragment = getFragmentManager().findFragmentByTag(tag);
            if (fragment != null && fragment.isVisible()) {
                visibleFragment = fragment;
                break;
            }
        }
        return visibleFragment;
    }

}
