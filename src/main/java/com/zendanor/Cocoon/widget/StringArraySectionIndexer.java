package com.zendanor.Cocoon.widget;

import android.widget.SectionIndexer;

import java.util.Arrays;

/**
 * SectionIndexer over a list sorted by section, given as the section texts and the number of rows
 * in each. For sections {"A","B","C"} and counts {2,0,3}: A starts at 0, B and C at 2, and rows 2
 * to 4 belong to C. Positions outside the list and sections outside the array give -1.
 */
public class StringArraySectionIndexer implements SectionIndexer {

    private final String[] mSections;
    // First row of each section.
    private final int[] mPositions;
    private final int mCount;

    /**
     * @param sections section texts, in list order
     * @param counts rows of each section, parallel to sections
     */
    public StringArraySectionIndexer(String[] sections, int[] counts) {
        mSections = sections;
        mPositions = new int[counts.length];
        int position = 0;
        for (int i = 0; i < counts.length; i++) {
            mPositions[i] = position;
            position += counts[i];
        }
        mCount = position;
    }

    public String[] getSectionTexts() {
        return mSections;
    }

    @Override
    public Object[] getSections() {
        return mSections;
    }

    @Override
    public int getPositionForSection(int section) {
        if (section < 0 || section >= mPositions.length) {
            return -1;
        }
        return mPositions[section];
    }

    @Override
    public int getSectionForPosition(int position) {
        if (position < 0 || position >= mCount) {
            return -1;
        }
        int index = Arrays.binarySearch(mPositions, position);
        if (index < 0) {
            // Not a first row: the section that starts before it.
            return -index - 2;
        }
        // Empty sections share their start with the next one; the row belongs to the last.
        while (index + 1 < mPositions.length && mPositions[index + 1] == position) {
            index++;
        }
        return index;
    }
}
