/*
 * Gson fills intertitial_grade from JSON, and convertInterConfig turns each entry, in list order,
 * into a KeyValue holding its id and grade.
 */
package com.mellenor.snakemerge.advertise.interstitial;

import com.talvavia.ad.config.KeyValue;

import java.util.ArrayList;

public class InterstitialConfig {
    public ArrayList<InterstitialGrade> intertitial_grade;

    public InterstitialConfig() {
        intertitial_grade = new ArrayList<>();
    }

    public ArrayList<KeyValue<Integer>> convertInterConfig() {
        ArrayList<KeyValue<Integer>> result = new ArrayList<>();
        // Gson keeps the constructor's empty list when the key is absent, but an explicit JSON
        // null sets the field to null; this check then yields an empty result.
        if (intertitial_grade != null) {
            for (InterstitialGrade grade : intertitial_grade) {
                result.add(grade.convertParam());
            }
        }
        return result;
    }

    private static class InterstitialGrade {
        public String id;
        public int grade;

        public KeyValue<Integer> convertParam() {
            return new KeyValue<>(id, grade);
        }
    }
}
