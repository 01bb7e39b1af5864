/*
 * Maps the six template id constants to layout resources, so callers can inflate a template by its
 * small integer id; any id without an entry falls back to the extra-small square layout.
 */
package com.alroto.adMyb;

import java.util.HashMap;
import java.util.Map;

public class AdTemplateRegistry {

    public static final int Small_Square = 0;
    public static final int Medium_Square = 1;
    public static final int Small_Landscape = 2;
    public static final int Medium_Portrait = 3;
    public static final int ExtraSmall_Square = 4;
    public static final int Bait = 5;

    private static final Map<Integer, Integer> TEMPLATE_MAP = new HashMap<>();

    static {
        TEMPLATE_MAP.put(Small_Square, R.layout.template_square_s);
        TEMPLATE_MAP.put(Medium_Square, R.layout.template_square_m);
        TEMPLATE_MAP.put(Small_Landscape, R.layout.template_landscape_s);
        TEMPLATE_MAP.put(Medium_Portrait, R.layout.template_portrait_m);
        TEMPLATE_MAP.put(ExtraSmall_Square, R.layout.template_square_xs);
        TEMPLATE_MAP.put(Bait, R.layout.template_bait);
    }

    public static int getLayoutRes(int templateId) {
        Integer layoutId = TEMPLATE_MAP.get(templateId);
        // An unknown id such as -1 or 6 gets the extra-small square layout, so the lookup never
        // fails.
        return layoutId != null ? layoutId : R.layout.template_square_xs;
    }
}
