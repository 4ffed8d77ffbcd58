/*
 * Enum of transit agencies, each naming its route-map asset. Display name and social handle
 * default to forms of the constant name; BART overrides both.
 */
package com.garnebex.bart.model;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.text.WordUtils;

public enum  Agency {

    BART {
        @Override
        public String getRouteMapAssetName() {
            return "route_map_bart.jpg";
        }

        @Override
        public String getTwitterHandle() {
            return "sfbart";
        }

        @Override
        public String getDisplayName() {
            return name();
        }
    },
    CALTRAIN {
        @Override
        public String getRouteMapAssetName() {
            return "route_map_caltrain.png";
        }
    },
    ;

    public String getDisplayName() {
        // capitalizeFully lowercases the name, then capitalizes each word, so CALTRAIN shows as
        // "Caltrain", while BART keeps its all-caps name.
        return WordUtils.capitalizeFully(name());
    }

    public String getTwitterHandle() {
        return StringUtils.lowerCase(name());
    }

    public abstract String getRouteMapAssetName();
}
