package com.ixridor.sdk.network.entities;

/**
 * Enumerations shared by the ad library.
 */
public class AdformEnum {

    /** What a contract response holds. */
    public enum BannerType {BANNER, VIDEO}

    /** Where an ad is placed; MRAID names it "inline" or "interstitial". */
    public enum PlacementType {
        INLINE("inline"), INTERSTITIAL("interstitial");

        private final String name;

        PlacementType(String name) {
            this.name = name;
        }

        public String getName() {
            return name;
        }
    }

    /** Edge that a sticky banner sits on; "top" or "bottom" in layout parameters, BOTTOM otherwise. */
    public enum AdPositionType {
        TOP, BOTTOM;

        public static AdPositionType parseType(String value) {
            return "top".equalsIgnoreCase(value) ? TOP : BOTTOM;
        }
    }

    /** Values are the ordinals. */
    public enum AnimationType {
        NO_ANIMATION, SLIDE, FADE;

        public int getValue() {
            return ordinal();
        }

        public static AnimationType parseType(int value, AnimationType defaultType) {
            return value >= 0 && value < values().length ? values()[value] : defaultType;
        }

        /** The Unity plugin's ids are the same values; unknown ones give FADE. */
        public static AnimationType parseUnityType(int value) {
            return parseType(value, FADE);
        }
    }

    /** ONE_PART expands the banner's own creative, TWO_PART loads another url. Values are the ordinals. */
    public enum ExpandType {
        ONE_PART, TWO_PART;

        public int getValue() {
            return ordinal();
        }

        /** Unknown values give null. */
        public static ExpandType parseType(int value) {
            return value >= 0 && value < values().length ? values()[value] : null;
        }
    }

    /** MRAID orientation names. */
    public enum OrientationType {
        PORTRAIT("portrait"), LANDSCAPE("landscape"), NONE("none");

        private final String name;

        OrientationType(String name) {
            this.name = name;
        }

        public String getName() {
            return name;
        }

        /** Unknown names give NONE. */
        public static OrientationType parseType(String name) {
            for (OrientationType type : values()) {
                if (type.name.equals(name)) {
                    return type;
                }
            }
            return NONE;
        }
    }

    /** MRAID states of an ad container. */
    public enum State {
        UNDEFINED("loading"), DEFAULT("default"), EXPANDED("expanded"), RESIZED("resized"), HIDDEN("hidden");

        private final String name;

        State(String name) {
            this.name = name;
        }

        public String getName() {
            return name;
        }
    }

    public enum VideoPlayerSkinType {DEFAULT}

    public enum VideoPlayerType {AD_PLAYER}
}
