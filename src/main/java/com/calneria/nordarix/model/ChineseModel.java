/*
 * Read-only dictionary entry for one character: readings with audio, parts given as hanZi, buShou,
 * biHua and the stroke-order strings, explanations, and word lists in synonym, antonym and zuci.
 * Getters return the fields themselves with no defaults, so any list can be null and callers must
 * check before iterating.
 */
package com.calneria.nordarix.model;

import java.util.List;

/**
 * A Chinese dictionary entry (dictinary/cn).
 */
public class ChineseModel {
    private String hanZi;
    private List<PinYin> pinYins;
    private String buShou;
    private String biHua;
    private List<Explain> explains;
    private String strokeOrder;
    private String strokeOrderName;
    private List<String> synonym;
    private List<String> antonym;
    private List<String> zuci;

    /**
     * One reading of the character and the address of its audio.
     */
    public static class PinYin {
        private String pinYin;
        private String mp3;

        public String getPinYin() {
            return pinYin;
        }

        public String getMp3() {
            return mp3;
        }
    }

    /**
     * One explanation, grouped under its tag.
     */
    public static class Explain {
        private String tag;
        private String explain;

        public String getTag() {
            return tag;
        }

        public String getExplain() {
            return explain;
        }
    }

    public String getHanZi() {
        return hanZi;
    }

    public List<PinYin> getPinYins() {
        return pinYins;
    }

    public String getBuShou() {
        return buShou;
    }

    public String getBiHua() {
        return biHua;
    }

    public List<Explain> getExplains() {
        return explains;
    }

    public String getStrokeOrder() {
        return strokeOrder;
    }

    public String getStrokeOrderName() {
        return strokeOrderName;
    }

    public List<String> getSynonym() {
        return synonym;
    }

    public List<String> getAntonym() {
        return antonym;
    }

    public List<String> getZuci() {
        return zuci;
    }
}
