// Stand-in for the Appodeal SDK's device identity holder (advertising id and its restricted flag).
package com.appodeal.ads.utils;

public class bQsJQ0b3jGikXhULB0eUDPIakYlET {

    public static class YQhGCm81LOJuszVm {
        private final String id;
        private final boolean restricted;

        public YQhGCm81LOJuszVm(String id, boolean restricted) {
            this.id = id;
            this.restricted = restricted;
        }

        public boolean ATGyn2j5H8Akb() {
            return restricted;
        }

        public String piGmcAjkFfT6oL0rcbPvv8jdaX6G() {
            return id;
        }
    }
}
