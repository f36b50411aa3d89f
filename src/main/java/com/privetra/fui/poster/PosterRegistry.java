/*
 * Keeps a fixed table mapping poster template ids to a thumbnail drawable and a layout, and a
 * rotating list of cover entries whose image URLs are built from a base name. The lists are static
 * but are filled by the private constructor, which runs exactly once when SingletonHolder is
 * initialized on the first getInstance call. The lookups scan the template list in registration
 * order and return 404 when no id matches, and nextCover cycles through the covers with an
 * instance counter.
 */
package com.privetra.fui.poster;

import com.privetra.fui.R;

import java.util.ArrayList;
import java.util.List;

class PosterRegistry {

    /**
     * Filled only by the constructor; a second instance would add every entry again.
     */
    private static final List<PosterTemplate> templates = new ArrayList<>();
    private static final List<LuckyCover> covers = new ArrayList<>();

    private PosterRegistry() {
        // Lookups return the first template whose id matches, so ids must be unique; this order is
        // also the order getIds returns.
        templates.add(new PosterTemplate(0x7707, R.drawable.thumb_poster_lucy_1, R.layout.poster_lucky_1));
        templates.add(new PosterTemplate(0x7709, R.drawable.thumb_poster_cc0, R.layout.poster_c_c1ins));

        templates.add(new PosterTemplate(30301, R.drawable.thumb_poster_ma1, R.layout.poster_m_a1));
        templates.add(new PosterTemplate(30302, R.drawable.thumb_poster_ma2, R.layout.poster_m_a2));
        templates.add(new PosterTemplate(30303, R.drawable.thumb_poster_ma3, R.layout.poster_m_a3));
        templates.add(new PosterTemplate(30304, R.drawable.thumb_poster_ma4, R.layout.poster_m_a4));

        templates.add(new PosterTemplate(30311, R.drawable.thumb_poster_mc1, R.layout.poster_m_c1));
        templates.add(new PosterTemplate(30312, R.drawable.thumb_poster_mc2, R.layout.poster_m_c2));
        templates.add(new PosterTemplate(30313, R.drawable.thumb_poster_mc3, R.layout.poster_m_c3));
        templates.add(new PosterTemplate(30314, R.drawable.thumb_poster_mc4, R.layout.poster_m_c4));

        templates.add(new PosterTemplate(30400, R.drawable.thumb_poster_b0, R.layout.poster_b0));
        templates.add(new PosterTemplate(30401, R.drawable.thumb_poster_b1, R.layout.poster_b1));

        templates.add(new PosterTemplate(30411, R.drawable.thumb_poster_v1, R.layout.poster_v1));
        templates.add(new PosterTemplate(30412, R.drawable.thumb_poster_v2, R.layout.poster_v2));
        templates.add(new PosterTemplate(30413, R.drawable.thumb_poster_s1, R.layout.poster_s1));

        templates.add(new PosterTemplate(30421, R.drawable.thumb_poster_cc1, R.layout.poster_c_c1));
        templates.add(new PosterTemplate(30422, R.drawable.thumb_poster_cc2, R.layout.poster_c_c2));
        templates.add(new PosterTemplate(30423, R.drawable.thumb_poster_cc3, R.layout.poster_c_c3));
        templates.add(new PosterTemplate(30424, R.drawable.thumb_poster_cc4, R.layout.poster_c_c4));

        templates.add(new PosterTemplate(30460, R.drawable.thumb_poster_cs1, R.layout.poster_c_s1));
        templates.add(new PosterTemplate(30461, R.drawable.thumb_poster_cs2, R.layout.poster_c_s2));

        // Each cover pairs an image base name with a display title; LuckyCover turns the name into
        // a full URL.
        covers.add(new LuckyCover("poster_lucky_qianxi2", "易烊千玺"));
        covers.add(new LuckyCover("poster_lucky_qianxi1", "千玺老公"));
        covers.add(new LuckyCover("poster_lucky_caixukun", "蔡徐坤"));
        covers.add(new LuckyCover("poster_lucky_caixukun2", "坤坤~"));
        covers.add(new LuckyCover("poster_lucky_caixukun3", "iKun"));
        covers.add(new LuckyCover("poster_lucky_chenglinong2", "陈立农"));
        covers.add(new LuckyCover("poster_lucky_chenlinong", "我侬你侬~"));
        covers.add(new LuckyCover("poster_lucky_liuyaowen", "文文~"));
        covers.add(new LuckyCover("poster_lucky_fanchengcheng", "丞丞!"));
        covers.add(new LuckyCover("poster_lucky_wangjunkai", "凯凯~"));
        covers.add(new LuckyCover("poster_lucky_wangjunkai2", "王俊凯"));
        covers.add(new LuckyCover("poster_lucky_wangjunkai3", "喜欢你没道理"));
        covers.add(new LuckyCover("poster_lucky_wangyibo", "一博最帅"));
        covers.add(new LuckyCover("poster_lucky_wangyibo2", "王一博"));
        covers.add(new LuckyCover("poster_lucky_xiaozhan", "肖战是我男朋友"));
        covers.add(new LuckyCover("poster_lucky_xiaozhan2", "战~"));
        covers.add(new LuckyCover("poster_lucky_wangyuan", "王源好可爱"));
        covers.add(new LuckyCover("poster_lucky_songyaxuan", "我的男朋友"));
        covers.add(new LuckyCover("poster_lucky_songyaxuan2", "宋亚轩"));
    }

    /**
     * The JVM initializes this class the first time INSTANCE is read, which makes creating the
     * singleton lazy and thread-safe.
     */
    static class SingletonHolder {
        static PosterRegistry INSTANCE = null;

        static {
            INSTANCE = new PosterRegistry();
        }
    }

    public static PosterRegistry getInstance() {
        return SingletonHolder.INSTANCE;
    }

    private int coverIndex;

    LuckyCover nextCover() {
        // The counter advances on each call and wraps with modulo: with 19 covers, the twentieth
        // call reads index 19 % 19 = 0, the first cover.
        return covers.get(coverIndex++ % covers.size());
    }

    int getLayoutRes(int id) {
        for (PosterTemplate template : templates) {
            if (template.id == id) {
                return template.layoutRes;
            }
        }
        // A miss returns 404 rather than throwing, so callers receive that value as a resource id.
        return 404;
    }

    int getDrawableRes(int id) {
        for (PosterTemplate template : templates) {
            if (template.id == id) {
                return template.drawableRes;
            }
        }
        return 404;
    }

    /**
     * A new list on each call, in registration order.
     */
    List<Integer> getIds() {
        List<Integer> ids = new ArrayList<>();
        for (PosterTemplate template : templates) {
            ids.add(template.id);
        }
        return ids;
    }

    static class LuckyCover {
        final String url;
        final String title;

        private LuckyCover(String cover, String title) {
            // The URL is a fixed base plus the given name and ".jpg".
            url = "http://cdn.app.example/poster/luckycover/" + cover + ".jpg";
            this.title = title;
        }
    }

    private static class PosterTemplate {
        private final int id;
        private final int drawableRes;
        private final int layoutRes;

        private PosterTemplate(int id, int drawableRes, int layoutRes) {
            this.id = id;
            this.drawableRes = drawableRes;
            this.layoutRes = layoutRes;
        }
    }

}
