/*
 * Scores two texts by the Jaccard coefficient of their distinct characters: the shared count
 * divided by the combined count, giving a value from 0 to 1.
 */
package com.valtetra.common.shiro.realms;

import com.valtetra.modules.gen.entity.config.GenTplCategoryList;
import org.apache.commons.text.similarity.SimilarityScore;

import java.util.HashSet;
import java.util.Set;

/**
 * 杰卡德相似系数（Jaccard similarity coefficient）
 */
public class JaccardSimilarity implements SimilarityScore<Double> {
     @Override
     public Double apply(final CharSequence left, final CharSequence right) {
         // Null input throws, while empty input reaches similarity and scores 0.
         if (left == null || right == null) {
             throw new IllegalArgumentException(GenTplCategoryList.true_(""));
         } else {
             return similarity(left, right);
         }
     }

    private Double similarity(CharSequence left, CharSequence right) {
        int leftCharLen = left.length();
        int rightCharLen = right.length();
        if (leftCharLen == 0 || rightCharLen == 0) {
            return 0D;
        }
        Set<Character> leftSet = new HashSet<Character>();
        for (int i = 0; i< leftCharLen; i++) {
            leftSet.add(left.charAt(i));
        }
        Set<Character> rightSet = new HashSet<Character>();
        for (int i =0; i< rightCharLen; i++) {
            rightSet.add(right.charAt(i));
        }
        Set<Character> unionSet = new HashSet<Character>(leftSet);
        unionSet.addAll(rightSet);
        // The intersection size is derived as left size plus right size minus union size. For
        // example, abc and bcd give 3+3-4=2, so the score is 2/4=0.5. Character order and repeats
        // do not affect the result.
        double intersectSize = leftSet.size()+rightSet.size()-unionSet.size();
        double unionSize =unionSet.size();
        return 1D*intersectSize/unionSize;
    }
}
