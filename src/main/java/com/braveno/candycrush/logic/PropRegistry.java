/*
 * Holds a static, insertion-ordered table of prop definitions, built once when the class loads.
 * Each entry pairs a name text from Messages.get with a region key and a score value.
 */
package com.braveno.candycrush.logic;

import com.badlogic.gdx.utils.OrderedMap;
import com.braveno.app.i18n.Messages;

public class PropRegistry {
    public static class PropDef { // 道具定义

        public final String region;

        public final String name;  // 道具名称

        public final int unlockScore;

        /**
         * The constructor takes name, region, score in that order, which differs from the field
         * order.
         */
        PropDef(String name, String region, int unlockScore) {

            this.region = region;

            this.name = name;

            this.unlockScore = unlockScore;

        }

    }

    /**
     * Each key equals its PropDef.region, so the two must change together.
     */
    public static OrderedMap<String, PropDef> PROPS;

    static {
        // OrderedMap keeps the order of the put calls, so iteration runs from the 0 entry up to
        // the 2000 entry.
        PROPS = new OrderedMap<>();

        PROPS.put("prop_bomb_s", new PropDef(Messages.get("prop1"), "prop_bomb_s", 0));

        PROPS.put("prop_bomb", new PropDef(Messages.get("prop2"), "prop_bomb", 100));

        PROPS.put("prop_sp", new PropDef(Messages.get("prop3"), "prop_sp", 200));

        PROPS.put("prop_w", new PropDef(Messages.get("prop4"), "prop_w", 500));

        PROPS.put("prop_bubble", new PropDef(Messages.get("prop6"), "prop_bubble", 2000));
    }
}
