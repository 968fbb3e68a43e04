/*
 * Maps each skinnable UI element to the resource names of its images for the normal and pressed
 * states, plus disabled and disabled-pressed names for the few elements that have them, and turns
 * those names into a StateListDrawable. Each Icon constant supplies its names through overridden
 * getters. The instance get passes them, in the order normal, press, disabled, disabled-press, to
 * getStateListDrawable on a SkinOperation built from the given Context. A static lookup finds the
 * constant that owns a given normal or press name and builds the drawable from it, and the outer
 * class adds one static shortcut per constant. No state is kept between calls.
 */
package com.zendanor.Cocoon.skindb;

import android.content.Context;
import android.graphics.drawable.StateListDrawable;

/**
 * Has no fields; it only groups the Icon enum with static getters that forward to it.
 */
public class IconState {
    /**
     * Each constant names its images by overriding getNormal and getPress, which are abstract, so
     * every new constant must supply both. getDisabled and getDisabledPress are overridden only by
     * BtnNextsong, BtnPlaypause, BtnPlaypauseActive, BtnPrevioussong and Songslider; the rest keep
     * the null defaults. Declaration order matters to the static lookup, which stops at the first
     * constant whose name matches.
     */
    public enum Icon {
        /**
         * Typical two-state entry: the pressed name is the normal name with a suffix, here
         * "press". Most of the constants below follow the same shape, with either a "press" or an
         * "active" suffix.
         */
        BtnActionsheet01{
            @Override
            public String getNormal() {
                return "btn_actionsheet01";
            }

            @Override
            public String getPress() {
                return "btn_actionsheet01press";
            }
        },
        BtnActionsheet02{
            @Override
            public String getNormal() {
                return "btn_actionsheet02";
            }

            @Override
            public String getPress() {
                return "btn_actionsheet02press";
            }
        },
        BtnAddtoqueue{
            @Override
            public String getNormal() {
                return "btn_addtoqueue";
            }

            @Override
            public String getPress() {
                return "btn_addtoqueuepress";
            }
        },
        /**
         * getPress here returns the "active" image. Whatever name getPress returns goes in the
         * second, pressed, argument position, so nothing here treats an active image differently
         * from a pressed one.
         */
        BtnLoop{
            @Override
            public String getNormal() {
                return "btn_loop";
            }

            @Override
            public String getPress() {
                return "btn_loopactive";
            }
        },
        /**
         * Four-state entry: besides normal and pressed, it names a disabled image and a
         * disabled-pressed image, which get passes as the third and fourth arguments instead of
         * null.
         */
        BtnNextsong{
            @Override
            public String getDisabled() {
                return "btn_nextsongdisable";
            }

            @Override
            public String getDisabledPress() {
                return "btn_nextsongpressdisable";
            }

            @Override
            public String getNormal() {
                return "btn_nextsong";
            }

            @Override
            public String getPress() {
                return "btn_nextsongpress";
            }
        },
        /**
         * Its disabled-pressed name, "btn_playpauseactivedisable", is the same string
         * BtnPlaypauseActive returns as its disabled name. Its normal and press names are
         * BtnPlaypauseActive's press and normal names.
         */
        BtnPlaypause{
            @Override
            public String getDisabled() {
                return "btn_playpausedisable";
            }

            @Override
            public String getDisabledPress() {
                return "btn_playpauseactivedisable";
            }

            @Override
            public String getNormal() {
                return "btn_playpause";
            }

            @Override
            public String getPress() {
                return "btn_playpauseactive";
            }
        },
        /**
         * Mirror of BtnPlaypause: normal and press are swapped, and so are disabled and
         * disabled-press, so the same four images appear with their roles exchanged. Because
         * BtnPlaypause is declared first, the static lookup never reaches this constant for either
         * of its names; "btn_playpauseactive", for example, matches BtnPlaypause's press name
         * first.
         */
        BtnPlaypauseActive{
            @Override
            public String getDisabled() {
                return "btn_playpauseactivedisable";
            }

            @Override
            public String getDisabledPress() {
                return "btn_playpausedisable";
            }

            @Override
            public String getNormal() {
                return "btn_playpauseactive";
            }

            @Override
            public String getPress() {
                return "btn_playpause";
            }
        },
        BtnPower{
            @Override
            public String getNormal() {
                return "btn_power";
            }

            @Override
            public String getPress() {
                return "btn_poweractive";
            }
        },
        /**
         * Same four-state shape as BtnNextsong, with "press" placed before "disable" in the
         * disabled-pressed name.
         */
        BtnPrevioussong{
            @Override
            public String getDisabled() {
                return "btn_previoussongdisable";
            }

            @Override
            public String getDisabledPress() {
                return "btn_previoussongpressdisable";
            }

            @Override
            public String getNormal() {
                return "btn_previoussong";
            }

            @Override
            public String getPress() {
                return "btn_previoussongpress";
            }
        },
        BtnQueuemenu{
            @Override
            public String getNormal() {
                return "btn_queuemenu";
            }

            @Override
            public String getPress() {
                return "btn_queuemenupress";
            }
        },
        BtnShuffle{
            @Override
            public String getNormal() {
                return "btn_shuffle";
            }

            @Override
            public String getPress() {
                return "btn_shuffleactive";
            }
        },
        BtnSnooze{
            @Override
            public String getNormal() {
                return "btn_snooze";
            }

            @Override
            public String getPress() {
                return "btn_snoozepress";
            }
        },
        BtnSupport{
            @Override
            public String getNormal() {
                return "btn_support";
            }

            @Override
            public String getPress() {
                return "btn_supportpress";
            }
        },
        BtnTimer{
            @Override
            public String getNormal() {
                return "btn_timer";
            }

            @Override
            public String getPress() {
                return "btn_timerpress";
            }
        },
        BtnViewqueue{
            @Override
            public String getNormal() {
                return "btn_viewqueue";
            }

            @Override
            public String getPress() {
                return "btn_viewqueuepress";
            }
        },
        IconAlarm{
            @Override
            public String getNormal() {
                return "icon_alarm";
            }

            @Override
            public String getPress() {
                return "icon_alarmactive";
            }
        },
        IconAlbums{
            @Override
            public String getNormal() {
                return "icon_albums";
            }

            @Override
            public String getPress() {
                return "icon_albumsactive";
            }
        },
        IconArtist{
            @Override
            public String getNormal() {
                return "icon_artist";
            }

            @Override
            public String getPress() {
                return "icon_artistactive";
            }
        },
        IconHome{
            @Override
            public String getNormal() {
                return "icon_home";
            }

            @Override
            public String getPress() {
                return "icon_homepress";
            }
        },
        IconMore{
            @Override
            public String getNormal() {
                return "icon_more";
            }

            @Override
            public String getPress() {
                return "icon_moreactive";
            }
        },
        IconNap{
            @Override
            public String getNormal() {
                return "icon_nap";
            }

            @Override
            public String getPress() {
                return "icon_napactive";
            }
        },
        IconPlaylists{
            @Override
            public String getNormal() {
                return "icon_playlists";
            }

            @Override
            public String getPress() {
                return "icon_playlistsactive";
            }
        },
        IconPlus{
            @Override
            public String getNormal() {
                return "icon_plus";
            }

            @Override
            public String getPress() {
                return "icon_pluspress";
            }
        },
        IconRefresh{
            @Override
            public String getNormal() {
                return "icon_refresh";
            }

            @Override
            public String getPress() {
                return "icon_refreshactive";
            }
        },
        IconSearch{
            @Override
            public String getNormal() {
                return "icon_search";
            }

            @Override
            public String getPress() {
                return "icon_searchpress";
            }
        },
        IconServers{
            @Override
            public String getNormal() {
                return "icon_servers";
            }

            @Override
            public String getPress() {
                return "icon_serversactive";
            }
        },
        IconSetup{
            @Override
            public String getNormal() {
                return "icon_setup";
            }

            @Override
            public String getPress() {
                return "icon_setuppress";
            }
        },
        IconSongs{
            @Override
            public String getNormal() {
                return "icon_songs";
            }

            @Override
            public String getPress() {
                return "icon_songsactive";
            }
        },
        IconTimer{
            @Override
            public String getNormal() {
                return "icon_timer";
            }

            @Override
            public String getPress() {
                return "icon_timeractive";
            }
        },
        IconTimerbig{
            @Override
            public String getNormal() {
                return "icon_timerbig";
            }

            @Override
            public String getPress() {
                return "icon_timerbigactive";
            }
        },
        IconTop{
            @Override
            public String getNormal() {
                return "icon_top";
            }

            @Override
            public String getPress() {
                return "icon_topactive";
            }
        },
        BtnAdd{
            @Override
            public String getNormal() {
                return "btn_add";
            }

            @Override
            public String getPress() {
                return "btn_addpress";
            }
        },
        BtnChoose{
            @Override
            public String getNormal() {
                return "btn_choose";
            }

            @Override
            public String getPress() {
                return "btn_chooseactive";
            }
        },
        /**
         * Listingelement01 through Listingelement07 form a numbered series, each pairing a name
         * with its "press" variant.
         */
        Listingelement01{
            @Override
            public String getNormal() {
                return "listingelement01";
            }

            @Override
            public String getPress() {
                return "listingelement01press";
            }
        },
        Listingelement02{
            @Override
            public String getNormal() {
                return "listingelement02";
            }

            @Override
            public String getPress() {
                return "listingelement02press";
            }
        },
        Listingelement03{
            @Override
            public String getNormal() {
                return "listingelement03";
            }

            @Override
            public String getPress() {
                return "listingelement03press";
            }
        },
        Listingelement04{
            @Override
            public String getNormal() {
                return "listingelement04";
            }

            @Override
            public String getPress() {
                return "listingelement04press";
            }
        },
        Listingelement05{
            @Override
            public String getNormal() {
                return "listingelement05";
            }

            @Override
            public String getPress() {
                return "listingelement05press";
            }
        },
        Listingelement06{
            @Override
            public String getNormal() {
                return "listingelement06";
            }

            @Override
            public String getPress() {
                return "listingelement06press";
            }
        },
        Listingelement07{
            @Override
            public String getNormal() {
                return "listingelement07";
            }

            @Override
            public String getPress() {
                return "listingelement07press";
            }
        },
        BtnVolumebar{
            @Override
            public String getNormal() {
                return "btn_volumebar";
            }

            @Override
            public String getPress() {
                return "btn_volumebarpress";
            }
        },
        Volumebar{
            @Override
            public String getNormal() {
                return "volumebar";
            }

            @Override
            public String getPress() {
                return "volumebaractive";
            }
        },
        Sliderbrightness{
            @Override
            public String getNormal() {
                return "sliderbrightness";
            }

            @Override
            public String getPress() {
                return "sliderbrightnessactive";
            }
        },
        /**
         * The only constant without the Btn prefix that names disabled images. Its
         * disabled-pressed name is its pressed name "songslideractive" followed by "disable".
         */
        Songslider{
            @Override
            public String getDisabled() {
                return "songsliderdisable";
            }

            @Override
            public String getDisabledPress() {
                return "songslideractivedisable";
            }

            @Override
            public String getNormal() {
                return "songslider";
            }

            @Override
            public String getPress() {
                return "songslideractive";
            }
        };
        /**
         * Name of the image for the default state. It is passed as the first argument when
         * building the drawable and is compared first by the static lookup.
         */
        public abstract String getNormal();
        /**
         * Name of the image for the pressed state. When the static lookup matches this name
         * instead of the normal one, it is passed first and the normal name second.
         */
        public abstract String getPress();
        /**
         * Returning null means the element has no disabled image; the null is passed on to
         * getStateListDrawable unchanged.
         */
        public String getDisabled() {
            return null;
        }
        /**
         * Null default for the disabled-pressed image. Every constant that overrides getDisabled
         * also overrides this.
         */
        public String getDisabledPress() {
            return null;
        }
        /**
         * Builds a fresh SkinOperation from the Context on each call and hands it this constant's
         * four names. The same Context goes to both the constructor and the method. Nothing here
         * caches the SkinOperation or the returned drawable, so each call builds them anew.
         */
        public StateListDrawable get(Context context){
            return new SkinOperation(context).getStateListDrawable(context, getNormal(), getPress(), getDisabled(), getDisabledPress());
        }
        /**
         * Reverse lookup: given an image name, finds the constant that owns it as a normal or
         * pressed name and builds that constant's drawable with the given name in the normal slot.
         * Returns null for a null name, for a name no constant uses, and for a disabled or
         * disabled-pressed name, since only getNormal and getPress are compared.
         */
        public static StateListDrawable get(Context context, String resourceName) {
            if (resourceName != null) {
                // values() yields constants in declaration order and the loop returns at the first
                // hit, so when two constants share a name, the earlier one wins.
                for (Icon drawable : Icon.values()) {
                    // Normal-name match: arguments are passed in the constant's own order, so the
                    // result matches calling get on that constant. For example, "icon_home" gives
                    // normal icon_home and press icon_homepress.
                    if (resourceName.equals(drawable.getNormal())) {
                        return new SkinOperation(context).getStateListDrawable(context, drawable.getNormal(), drawable.getPress(), drawable.getDisabled(), drawable.getDisabledPress());
                    } else if (resourceName.equals(drawable.getPress())) {
                        // Press-name match: normal and press are swapped, so the requested name
                        // becomes the default image and the constant's normal name becomes the
                        // pressed one, while the disabled names stay in place. For example,
                        // "icon_homepress" builds normal icon_homepress with press icon_home.
                        // "btn_playpauseactive" matches BtnPlaypause here, giving normal
                        // btn_playpauseactive, press btn_playpause, disabled btn_playpausedisable
                        // and disabled-press btn_playpauseactivedisable.
                        return new SkinOperation(context).getStateListDrawable(context, drawable.getPress(), drawable.getNormal(), drawable.getDisabled(), drawable.getDisabledPress());
                    }
                }
            }
            // Reached when the name is null or when the loop finds no constant whose normal or
            // press name equals it.
            return null;
        }
    }

    /**
     * One static shortcut per constant, each the same as calling get on that constant with the
     * given Context. Adding a constant does not add a shortcut, so one must be written here by
     * hand if wanted.
     */
    public static StateListDrawable getBtnActionsheet01(Context context) {
        return Icon.BtnActionsheet01.get(context);
    }
    public static StateListDrawable getBtnActionsheet02(Context context) {
        return Icon.BtnActionsheet02.get(context);
    }
    public static StateListDrawable getBtnAddtoqueue(Context context) {
        return Icon.BtnAddtoqueue.get(context);
    }
    public static StateListDrawable getBtnLoop(Context context) {
        return Icon.BtnLoop.get(context);
    }
    public static StateListDrawable getBtnNextsong(Context context) {
        return Icon.BtnNextsong.get(context);
    }
    public static StateListDrawable getBtnPlaypause(Context context) {
        return Icon.BtnPlaypause.get(context);
    }
    /**
     * Returns the mirrored play/pause drawable, whose default image is "btn_playpauseactive". The
     * static lookup by name cannot return this constant's drawable, because BtnPlaypause claims
     * both of its names first.
     */
    public static StateListDrawable getBtnPlaypauseActive(Context context) {
        return Icon.BtnPlaypauseActive.get(context);
    }
    public static StateListDrawable getBtnPower(Context context) {
        return Icon.BtnPower.get(context);
    }
    public static StateListDrawable getBtnPrevioussong(Context context) {
        return Icon.BtnPrevioussong.get(context);
    }
    public static StateListDrawable getBtnQueuemenu(Context context) {
        return Icon.BtnQueuemenu.get(context);
    }
    public static StateListDrawable getBtnShuffle(Context context) {
        return Icon.BtnShuffle.get(context);
    }
    public static StateListDrawable getBtnSnooze(Context context) {
        return Icon.BtnSnooze.get(context);
    }
    public static StateListDrawable getBtnSupport(Context context) {
        return Icon.BtnSupport.get(context);
    }
    public static StateListDrawable getBtnTimer(Context context) {
        return Icon.BtnTimer.get(context);
    }
    public static StateListDrawable getBtnViewqueue(Context context) {
        return Icon.BtnViewqueue.get(context);
    }
    public static StateListDrawable getIconAlarm(Context context) {
        return Icon.IconAlarm.get(context);
    }
    public static StateListDrawable getIconAlbums(Context context) {
        return Icon.IconAlbums.get(context);
    }
    public static StateListDrawable getIconArtist(Context context) {
        return Icon.IconArtist.get(context);
    }
    public static StateListDrawable getIconHome(Context context) {
        return Icon.IconHome.get(context);
    }
    public static StateListDrawable getIconMore(Context context) {
        return Icon.IconMore.get(context);
    }
    public static StateListDrawable getIconNap(Context context) {
        return Icon.IconNap.get(context);
    }
    public static StateListDrawable getIconPlaylists(Context context) {
        return Icon.IconPlaylists.get(context);
    }
    public static StateListDrawable getIconPlus(Context context) {
        return Icon.IconPlus.get(context);
    }
    public static StateListDrawable getIconRefresh(Context context) {
        return Icon.IconRefresh.get(context);
    }
    public static StateListDrawable getIconSearch(Context context) {
        return Icon.IconSearch.get(context);
    }
    public static StateListDrawable getIconServers(Context context) {
        return Icon.IconServers.get(context);
    }
    public static StateListDrawable getIconSetup(Context context) {
        return Icon.IconSetup.get(context);
    }
    public static StateListDrawable getIconSongs(Context context) {
        return Icon.IconSongs.get(context);
    }
    public static StateListDrawable getIconTimer(Context context) {
        return Icon.IconTimer.get(context);
    }
    public static StateListDrawable getIconTimerbig(Context context) {
        return Icon.IconTimerbig.get(context);
    }
    public static StateListDrawable getIconTop(Context context) {
        return Icon.IconTop.get(context);
    }
    public static StateListDrawable getBtnAdd(Context context) {
        return Icon.BtnAdd.get(context);
    }
    public static StateListDrawable getBtnChoose(Context context) {
        return Icon.BtnChoose.get(context);
    }
    public static StateListDrawable getListingelement01(Context context) {
        return Icon.Listingelement01.get(context);
    }
    public static StateListDrawable getListingelement02(Context context) {
        return Icon.Listingelement02.get(context);
    }
    public static StateListDrawable getListingelement03(Context context) {
        return Icon.Listingelement03.get(context);
    }
    public static StateListDrawable getListingelement04(Context context) {
        return Icon.Listingelement04.get(context);
    }
    public static StateListDrawable getListingelement05(Context context) {
        return Icon.Listingelement05.get(context);
    }
    public static StateListDrawable getListingelement06(Context context) {
        return Icon.Listingelement06.get(context);
    }
    public static StateListDrawable getListingelement07(Context context) {
        return Icon.Listingelement07.get(context);
    }
    public static StateListDrawable getBtnVolumebar(Context context) {
        return Icon.BtnVolumebar.get(context);
    }
    public static StateListDrawable getVolumebar(Context context) {
        return Icon.Volumebar.get(context);
    }
    public static StateListDrawable getSliderbrightness(Context context) {
        return Icon.Sliderbrightness.get(context);
    }
    /**
     * Songslider passes all four names, so unlike the volume and brightness shortcuts just above,
     * its drawable also receives disabled and disabled-pressed images.
     */
    public static StateListDrawable getSongslider(Context context) {
        return Icon.Songslider.get(context);
    }
}
