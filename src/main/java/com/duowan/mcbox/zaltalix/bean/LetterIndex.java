/*
 * Keeps the twenty-six capital letters A to Z in alphabetical order for a side index.
 */
package com.duowan.mcbox.zaltalix.bean;

/**
 * The letters of the index beside an alphabetical list (A to Z), in their order.
 */
public class LetterIndex {
    public static final String[] LETTERS = {"A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M",
            "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z"};
}
