package com.mellenor.snakemerge.advertise.interstitial;

import static org.junit.Assert.assertEquals;

import com.google.gson.Gson;
import com.talvavia.ad.config.KeyValue;

import java.util.ArrayList;

import org.junit.Test;

public class InterstitialConfigTest {

    @Test
    public void gradesFromAdConfigBecomeTagWeights() {
        InterstitialConfig cfg = new Gson().fromJson(
                "{\"intertitial_grade\":[{\"id\":\"ohayoo_inter\",\"grade\":70},{\"id\":\"native\",\"grade\":30}]}",
                InterstitialConfig.class);
        ArrayList<KeyValue<Integer>> weights = cfg.covertInterConfig();
        assertEquals(2, weights.size());
        assertEquals("ohayoo_inter", weights.get(0).key);
        assertEquals(Integer.valueOf(70), weights.get(0).value);
        assertEquals("native", weights.get(1).key);
    }

    @Test
    public void explicitNullGradesGiveNoWeights() {
        InterstitialConfig cfg = new Gson().fromJson("{\"intertitial_grade\":null}", InterstitialConfig.class);
        assertEquals(0, cfg.covertInterConfig().size());
    }
}
