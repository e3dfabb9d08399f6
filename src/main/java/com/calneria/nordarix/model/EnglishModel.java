/*
 * Read-only English entry made of three lists: examples, word groups and synonym sets. Getters
 * hand back the stored lists with no null defaults, so each may be null. Example.playing is the
 * only value here that can change after loading, through its setter.
 */
package com.calneria.nordarix.model;

import java.util.List;

/**
 * An English dictionary entry (dictinary/en): example sentences, word groups and synonyms.
 */
public class EnglishModel {
    private List<Example> examples;
    private List<WordGroup> wordGroups;
    private List<Synonym> synonyms;

    /**
     * One sentence in English and Chinese with its audio address.
     */
    public static class Example {
        private String sentenceEn;
        private String sentenceCn;
        private String mp3Url;
        /**
         * Starts false; only setPlaying changes it, one flag per example.
         */
        private boolean playing;

        public String getSentenceEn() {
            return sentenceEn;
        }

        public String getSentenceCn() {
            return sentenceCn;
        }

        public String getMp3Url() {
            return mp3Url;
        }

        public boolean isPlaying() {
            return playing;
        }

        public void setPlaying(boolean playing) {
            this.playing = playing;
        }
    }

    public static class WordGroup {
        private String wordGroup;
        private String translation;

        public String getWordGroup() {
            return wordGroup;
        }

        public String getTranslation() {
            return translation;
        }
    }

    /**
     * A translation and the synonym words listed under it.
     */
    public static class Synonym {
        private String translation;
        private List<String> synonymList;

        public String getTranslation() {
            return translation;
        }

        public List<String> getSynonymList() {
            return synonymList;
        }
    }

    public List<Example> getExamples() {
        return examples;
    }

    public List<WordGroup> getWordGroups() {
        return wordGroups;
    }

    public List<Synonym> getSynonyms() {
        return synonyms;
    }
}
