/*
 * Maps a fixed table of drawable resources to icons, where an icon's identity is its position in
 * that table. Icons are created lazily and cached per index, so each index yields one shared
 * object. Equality is decided by the index alone. A random icon is drawn by index from the same
 * table.
 */
package com.david.spotit.model;

import com.david.spotit.R;
import com.david.spotit.managers.MyApplication;
import util.RandomUtil;

public class Icon {
    /**
     * The order of entries defines each icon's index, so reordering or inserting entries changes
     * which image an existing index shows.
     */
    public static final int[] ICONS_RES = new int[]{
            R.drawable.game_icon_angel,
            R.drawable.game_icon_ant,
            R.drawable.game_icon_baby,
            R.drawable.game_icon_bag,
            R.drawable.game_icon_bear,
            R.drawable.game_icon_beer,
            R.drawable.game_icon_bomb,
            R.drawable.game_icon_cacdoo,
            R.drawable.game_icon_cake,
            R.drawable.game_icon_car,
            R.drawable.game_icon_cat,
            R.drawable.game_icon_coffee,
            R.drawable.game_icon_computer,
            R.drawable.game_icon_cupid,
            R.drawable.game_icon_dancer,
            R.drawable.game_icon_demon,
            R.drawable.game_icon_diamond,
            R.drawable.game_icon_dog,
            R.drawable.game_icon_dog2,
            R.drawable.game_icon_dolphin,
            R.drawable.game_icon_eat,
            R.drawable.game_icon_egg,
            R.drawable.game_icon_exclamanation,
            R.drawable.game_icon_fish,
            R.drawable.game_icon_flowers,
            R.drawable.game_icon_gastropoda,
            R.drawable.game_icon_heart,
            R.drawable.game_icon_horseshoe,
            R.drawable.game_icon_jellyfish,
            R.drawable.game_icon_kiss,
            R.drawable.game_icon_lobster,
            R.drawable.game_icon_magnifyinh_glass,
            R.drawable.game_icon_mephitidae,
            R.drawable.game_icon_ok,
            R.drawable.game_icon_peacock,
            R.drawable.game_icon_photo,
            R.drawable.game_icon_plus,
            R.drawable.game_icon_pot,
            R.drawable.game_icon_professor,
            R.drawable.game_icon_question,
            R.drawable.game_icon_rainbow,
            R.drawable.game_icon_ring,
            R.drawable.game_icon_robot,
            R.drawable.game_icon_sandclock,
            R.drawable.game_icon_sciuridae,
            R.drawable.game_icon_seal,
            R.drawable.game_icon_seaturtle,
            R.drawable.game_icon_shamrocks,
            R.drawable.game_icon_bus,
            R.drawable.game_icon_smiley,
            R.drawable.game_icon_snake,
            R.drawable.game_icon_spider,
            R.drawable.game_icon_starship,
            R.drawable.game_icon_sun,
            R.drawable.game_icon_tablet,
            R.drawable.game_icon_taxi,
            R.drawable.game_icon_turtle,
            R.drawable.game_icon_worm,
            R.drawable.game_icon_zebra,
    };

    /**
     * Declared after ICONS_RES so that its length is read once the table is built. Its slots start
     * null and are filled by getIconInstance.
     */
    public static final Icon[] ICON_INSTANCES = new Icon[ICONS_RES.length];

    private final int mIdIndex;
    private final int mImage;

    private Icon(int index) {
        mIdIndex = index;
        mImage = ICONS_RES[index];
    }

    /**
     * Returns the cached icon for the index, creating and storing it on first use. For example,
     * the first call with 3 builds the icon for the fourth drawable, and later calls with 3 return
     * that same object. An index outside 0..length-1 throws ArrayIndexOutOfBoundsException.
     */
    public static Icon getIconInstance(int iconIdIndex) {
        Icon icon = ICON_INSTANCES[iconIdIndex];
        if (icon == null) ICON_INSTANCES[iconIdIndex] = icon = new Icon(iconIdIndex);
        return icon;
    }

    public static Icon getRandomIconInstance() {
        return getIconInstance(RandomUtil.randomInt(ICONS_RES.length));
    }

    @Override
    public boolean equals(Object obj) {
        // Two icons are equal exactly when they carry the same index, whether or not they are the
        // same cached object.
        return obj != null && obj instanceof Icon && mIdIndex == ((Icon) obj).mIdIndex;
    }

    @Override
    public String toString() {
        // Looks the resource name up through the application instance, so it needs that instance
        // to exist.
        return "Icon{" +
                "mIdIndex=" + mIdIndex +
                ", " + MyApplication.getInstance().getResources().getResourceEntryName
                (mImage) +
                '}';
    }

    public int getIdIndex() {
        return mIdIndex;
    }

    public int getImage() {
        return mImage;
    }
}
