/*
 * Models an OCR recognition reply for Gson: a direction value, a log id, a result count and a list
 * of WordsResult, each holding one recognized string and the OcrLocation rectangle it came from.
 * Gson fills fields by their @SerializedName keys, so a Java field can be renamed freely while a
 * changed key stops that value from parsing. WordsResult and OcrLocation are non-static inner
 * classes, so building one by hand needs an enclosing instance, as in bean.new WordsResult().
 */
package com.obnevio.ocr.bean;

import java.util.ArrayList;
import java.util.List;

import com.google.gson.annotations.SerializedName;

public class OcrIdentifyResultBean {
    @SerializedName("direction")
    private int direction;
    @SerializedName("log_id")
    private long logId;
    @SerializedName("words_result")
    private List<WordsResult> wordsResult;        // 识别结果数组
    /**
     * Kept separately from the list; nothing here keeps it equal to the list's size.
     */
    @SerializedName("words_result_num")
    private int wordsResultNum;                 // 识别结果数

    /**
     * Creates the list on first use, so adding works on a bean whose list was absent from the
     * JSON; the count is left alone, e.g. two adds on a fresh bean give a list of size 2 with
     * wordsResultNum still 0.
     */
    public void addWordsResult(WordsResult word) {
        if (wordsResult == null) {
            wordsResult = new ArrayList<>();
        }
        wordsResult.add(word);
    }

    public int getDirection() {
        return direction;
    }

    public long getLogId() {
        return logId;
    }

    /**
     * Returns the stored list itself, or null when none was parsed, set or added.
     */
    public List<WordsResult> getWordsResult() {
        return wordsResult;
    }

    public int getWordsResultNum() {
        return wordsResultNum;
    }

    public void setDirection(int direction) {
        this.direction = direction;
    }

    public void setLogId(long logId) {
        this.logId = logId;
    }

    public void setWordsResult(List<WordsResult> wordsResult) {
        this.wordsResult = wordsResult;
    }

    public void setWordsResultNum(int wordsResultNum) {
        this.wordsResultNum = wordsResultNum;
    }



    public class WordsResult {
        @SerializedName("location")
        private OcrLocation location;
        @SerializedName("words")
        private String words;       // 识别的文字

        public OcrLocation getLocation() {
            return location;
        }

        public String getWords() {
            return words;
        }

        public void setLocation(OcrLocation location) {
            this.location = location;
        }

        public void setWords(String words) {
            this.words = words;
        }

        /**
         * 位置的四元数组
         */
        public class OcrLocation {
            /**
             * left and top place the rectangle's corner, width and height its size, so the right
             * edge is left + width, e.g. left 10 and width 50 end at 60.
             */
            @SerializedName("height")
            private int height;         // 区域高度
            @SerializedName("left")
            private int left;           // 区域离左边界距离
            @SerializedName("top")
            private int top;            // 区域离上边界距离
            @SerializedName("width")
            private int width;          // 区域宽度

            public int getHeight() {
                return height;
            }

            public int getLeft() {
                return left;
            }

            public int getTop() {
                return top;
            }

            public int getWidth() {
                return width;
            }

            public void setHeight(int height) {
                this.height = height;
            }

            public void setLeft(int left) {
                this.left = left;
            }

            public void setTop(int top) {
                this.top = top;
            }

            public void setWidth(int width) {
                this.width = width;
            }
        }
    }

}
