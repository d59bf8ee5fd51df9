/*
 * Fetches discovery counters from "/stats/discovery", keeps them in static fields and turns them
 * into saved "new item" counts. loadStatsData starts the request. Its handler parses the JSON
 * array into StatsDiscovery objects, stores them in stats and rebuilds statslist as one-entry
 * key-to-count maps. Then, for each known key, it compares the fresh count with the count last
 * saved through UserConfigUtil and saves the difference under the key plus "_new". Five of the
 * keys also bump a shared "discovery_new" counter when their own difference first turns positive.
 * getStatMap only reads statslist, so it finds nothing until a response has been handled.
 */
package com.solnovio.financing.service;

import android.content.Context;

import com.solnovio.financing.model.StatsDiscovery;
import com.solnovio.financing.net.CacheJsonResponseHandler;
import com.solnovio.financing.net.NetworkManager;
import com.solnovio.financing.net.request.GetRequest;
import com.solnovio.financing.utils.GSONUtil;
import com.solnovio.financing.utils.Log;
import com.solnovio.financing.utils.UserConfigUtil;
import com.google.gson.JsonElement;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Its state lives in static fields, so every instance, including the one from getInstance, sees
 * the same lists.
 */
public class StatsService {
    private static StatsService instance = null;
    public static Map<String,Integer> statMap;
    /**
     * Holds one single-entry map per stat from the latest response, in response order. Duplicate
     * keys in a response give separate maps, and getStatMap stops at the first of them.
     */
    public static List<Map<String,Integer>> statslist =  new ArrayList<Map<String,Integer>>();
    /**
     * Set to the parsed list on every handled response, replacing the previous one, and read back
     * right away to build statslist.
     */
    public static List<StatsDiscovery> stats;

    /**
     * Creates the instance on the first call and returns that same object afterwards; the instance
     * has no fields of its own.
     */
    public static  StatsService getInstance(){
        if(instance == null){
            instance = new StatsService();
        }
        return instance;
    }

    /**
     * Looks up strKey only for logging. It walks the maps in statslist in order and logs every key
     * it passes. When a key's text equals strKey, it logs the matching count and returns. Nothing
     * is returned; with an empty statslist or no match it ends without logging a value.
     */
    public void getStatMap(String strKey){

        for(Map<String,Integer> tempMap :statslist){
            Iterator iterator = tempMap.entrySet().iterator();
            Object key;
            Object val;

            while(iterator.hasNext()) {
                Map.Entry entry = (Map.Entry) iterator.next();
                key = entry.getKey();
                 val = entry.getValue();
                Log.e("key----", ""+key.toString());
                // Keys are compared by their toString text, so the match is exact and
                // case-sensitive.
                if(key.toString().equals(strKey)){
                    Log.e("val----", "aaaaaaaaa");
                    Log.e("val----", ""+val.toString());
                    // stop searching after the first match
                    return;
                }
            }
        }
    }
    /**
     * Only starts the request and returns; all parsing and saving happen later in the handler,
     * which caches under the same path it queries.
     */
    public  static void loadStatsData(final Context ctx){



        // isFromCache is never read, so every delivered response, cached or fresh, rebuilds
        // statslist and updates the stored counters in the same way.
        NetworkManager.startQuery(new GetRequest("/stats/discovery", null), new CacheJsonResponseHandler(ctx, "/stats/discovery") {
            @Override
            public boolean onSuccessJson(JsonElement response, boolean isFromCache) {
                Log.e("reponse---", "   " + response);

                // The response must be a JSON array, since getAsJsonArray throws for any other
                // element type; Gson maps each array element to one StatsDiscovery.
                List<StatsDiscovery> statsDiscoveries  = GSONUtil.getGsonInstence().fromJson(response.getAsJsonArray(), new TypeToken<List<StatsDiscovery>>() {
                }.getType());

                stats = statsDiscoveries;


                // Each stat becomes its own one-entry map. statslist is cleared first, so it
                // holds only the entries of the latest response.
                StatsService.statslist.clear();
                // This is the same list as statsDiscoveries, so an empty or null parse leaves
                // statslist empty.
                if(StatsService.stats != null && StatsService.stats.size() > 0){

                    for(StatsDiscovery statsDiscovery : stats){


                        Map<String,Integer> temp =  new HashMap<String,Integer>();

                        temp.put(statsDiscovery.key,statsDiscovery.count);

                        // The map is copied before it is added, so each list element is its own
                        // HashMap holding just that stat's key and count.
                        StatsService.statslist.add(new HashMap<String,Integer>(temp));

                    }
                }


                // An empty or null list skips all counter updates, including the final
                // discovery_new write, so the saved counts stay as they were.
                if(statsDiscoveries != null && statsDiscoveries.size() > 0){

                    for(StatsDiscovery singleStat: statsDiscoveries){

                        // Per-key rule, shown for cases. With saved cases 10, cases_new 0 and a
                        // stat with count 14 and quiet 0, discovery_new goes up by 1, cases_new
                        // becomes 14 - 10 = 4 and cases becomes 14. A later count of 16 sets
                        // cases_new to 2, replacing the 4 rather than adding to it, and leaves
                        // discovery_new alone because cases_new was no longer 0. quiet 1 sets the
                        // difference to 0 whatever the count. A count at or below the saved one
                        // leaves the difference unchanged but still overwrites the saved count,
                        // even downward.
                        switch (singleStat.key){
                            // Unlike the next five keys, this one never touches discovery_new.
                            case "startups_prefer":
                                if(singleStat != null){
                                    if(singleStat.quiet == 1){
                                        UserConfigUtil.setConfig("startups_prefer_new",0,true);
                                    }else if(singleStat.count > UserConfigUtil.getIntConfig("startups_prefer",0)){
                                        // The difference is taken against the saved count, so the
                                        // saved count may only be overwritten after this; swapping
                                        // the two writes would always give 0.
                                        UserConfigUtil.setConfig("startups_prefer_new",(singleStat.count - UserConfigUtil.getIntConfig("startups_prefer",0)),true);
                                    }
                                    UserConfigUtil.setConfig("startups_prefer", singleStat.count,true);
                                    // Writes back the _new value as it now stands: the difference
                                    // just computed, 0 when quiet, or the earlier value when the
                                    // count did not grow.
                                    UserConfigUtil.setConfig("startups_prefer_new", UserConfigUtil.getIntConfig("startups_prefer_new", 0),true);
                                }

                                break;
                            case "cases":
                                if(singleStat != null){
                                    if(singleStat.quiet == 1){
                                        UserConfigUtil.setConfig("cases_new",0,true);
                                    }else if(singleStat.count > UserConfigUtil.getIntConfig("cases",0)){
                                        // discovery_new counts keys whose difference went from 0
                                        // to positive, so a key already showing a difference does
                                        // not add again; nothing in this method lowers it.
                                        if(UserConfigUtil.getIntConfig("cases_new", 0) ==0){
                                            UserConfigUtil.setConfig("discovery_new",UserConfigUtil.getIntConfig("discovery_new", 0)+1,true);
                                        }
                                        UserConfigUtil.setConfig("cases_new",(singleStat.count - UserConfigUtil.getIntConfig("cases",0)),true);
                                    }
                                    UserConfigUtil.setConfig("cases", singleStat.count,true);
                                    UserConfigUtil.setConfig("cases_new", UserConfigUtil.getIntConfig("cases_new", 0),true);
                                }
                                break;
                            case "users_connected":
                                if(singleStat != null){

                                    if(singleStat.quiet == 1){
                                        UserConfigUtil.setConfig("users_connected_new",0,true);
                                    }else if(singleStat.count > UserConfigUtil.getIntConfig("users_connected",0)){
                                        if(UserConfigUtil.getIntConfig("users_connected_new", 0) ==0){
                                            UserConfigUtil.setConfig("discovery_new",UserConfigUtil.getIntConfig("discovery_new", 0)+1,true);
                                        }
                                        UserConfigUtil.setConfig("users_connected_new",(singleStat.count - UserConfigUtil.getIntConfig("users_connected",0)),true);
                                    }
                                    UserConfigUtil.setConfig("users_connected", singleStat.count,true);
                                    UserConfigUtil.setConfig("users_connected_new", UserConfigUtil.getIntConfig("users_connected_new", 0),true);
                                }
                                break;
                            case "vcfirms":

                                if(singleStat != null){
                                    if(singleStat.quiet == 1){
                                        UserConfigUtil.setConfig("vcfirms_new",0,true);
                                    }else if(singleStat.count > UserConfigUtil.getIntConfig("vcfirms",0)){
                                        if(UserConfigUtil.getIntConfig("vcfirms_new", 0) ==0){
                                            UserConfigUtil.setConfig("discovery_new",UserConfigUtil.getIntConfig("discovery_new", 0)+1,true);
                                        }
                                        UserConfigUtil.setConfig("vcfirms_new",(singleStat.count - UserConfigUtil.getIntConfig("vcfirms",0)),true);
                                    }
                                    UserConfigUtil.setConfig("vcfirms", singleStat.count,true);
                                    UserConfigUtil.setConfig("vcfirms_new", UserConfigUtil.getIntConfig("vcfirms_new", 0),true);
                                }
                                break;
                            case "incubator":

                                if(singleStat != null){
                                    if(singleStat.quiet == 1){
                                        UserConfigUtil.setConfig("incubator_new",0,true);
                                    }else if(singleStat.count > UserConfigUtil.getIntConfig("incubator",0)){
                                        if(UserConfigUtil.getIntConfig("incubator_new", 0) ==0){
                                            UserConfigUtil.setConfig("discovery_new",UserConfigUtil.getIntConfig("discovery_new", 0)+1,true);
                                        }
                                        UserConfigUtil.setConfig("incubator_new",(singleStat.count - UserConfigUtil.getIntConfig("incubator",0)),true);
                                    }
                                    UserConfigUtil.setConfig("incubator", singleStat.count,true);
                                    UserConfigUtil.setConfig("incubator_new", UserConfigUtil.getIntConfig("incubator_new", 0),true);
                                }
                                break;
                            case "activities":

                                if(singleStat != null){
                                    if(singleStat.quiet == 1){
                                        UserConfigUtil.setConfig("activities_new",0,true);
                                    }else if(singleStat.count > UserConfigUtil.getIntConfig("activities",0)){
                                        if(UserConfigUtil.getIntConfig("activities_new", 0) ==0){
                                            UserConfigUtil.setConfig("discovery_new",UserConfigUtil.getIntConfig("discovery_new", 0)+1,true);
                                        }
                                        UserConfigUtil.setConfig("activities_new",(singleStat.count - UserConfigUtil.getIntConfig("activities",0)),true);
                                    }
                                    UserConfigUtil.setConfig("activities", singleStat.count,true);
                                    UserConfigUtil.setConfig("activities_new", UserConfigUtil.getIntConfig("activities_new", 0),true);
                                }
                                break;
                            // For this key and the three after it, the check on the old difference
                            // changes nothing. Like startups_prefer, they update only their own
                            // two counters and never discovery_new.
                            case "startups_connected":

                                if(singleStat != null){
                                    if(singleStat.quiet == 1){
                                        UserConfigUtil.setConfig("startups_connected_new",0,true);
                                    }else if(singleStat.count > UserConfigUtil.getIntConfig("startups_connected",0)){
                                        if(UserConfigUtil.getIntConfig("startups_connected_new", 0) ==0){
                                        }
                                        UserConfigUtil.setConfig("startups_connected_new",(singleStat.count - UserConfigUtil.getIntConfig("startups_connected",0)),true);
                                    }
                                    UserConfigUtil.setConfig("startups_connected", singleStat.count,true);
                                    UserConfigUtil.setConfig("startups_connected_new", UserConfigUtil.getIntConfig("startups_connected_new", 0),true);
                                }
                                break;
                            case "investors":

                                if(singleStat != null){
                                    if(singleStat.quiet == 1){
                                        UserConfigUtil.setConfig("investors_new",0,true);
                                    }else if(singleStat.count > UserConfigUtil.getIntConfig("investors",0)){
                                        if(UserConfigUtil.getIntConfig("investors_new", 0) ==0){
                                        }
                                        UserConfigUtil.setConfig("investors_new",(singleStat.count - UserConfigUtil.getIntConfig("investors",0)),true);
                                    }
                                    UserConfigUtil.setConfig("investors", singleStat.count,true);
                                    UserConfigUtil.setConfig("investors_new", UserConfigUtil.getIntConfig("investors_new", 0),true);
                                }
                                break;
                            case "startups_company":

                                if(singleStat != null){
                                    if(singleStat.quiet == 1){
                                        UserConfigUtil.setConfig("startups_company_new",0,true);
                                    }else if(singleStat.count > UserConfigUtil.getIntConfig("startups_company",0)){
                                        if(UserConfigUtil.getIntConfig("startups_company_new", 0) ==0){
                                        }
                                        UserConfigUtil.setConfig("startups_company_new",(singleStat.count - UserConfigUtil.getIntConfig("startups_company",0)),true);
                                    }
                                    UserConfigUtil.setConfig("startups_company", singleStat.count,true);
                                    UserConfigUtil.setConfig("startups_company_new", UserConfigUtil.getIntConfig("startups_company_new", 0),true);
                                }
                                break;
                            case "startups_college":

                                if(singleStat != null){
                                    if(singleStat.quiet == 1){
                                        UserConfigUtil.setConfig("startups_college_new",0,true);
                                    }else if(singleStat.count > UserConfigUtil.getIntConfig("startups_college",0)){
                                        if(UserConfigUtil.getIntConfig("startups_college_new", 0) ==0){
                                        }
                                        UserConfigUtil.setConfig("startups_college_new",(singleStat.count - UserConfigUtil.getIntConfig("startups_college",0)),true);
                                    }
                                    UserConfigUtil.setConfig("startups_college", singleStat.count,true);
                                    UserConfigUtil.setConfig("startups_college_new", UserConfigUtil.getIntConfig("startups_college_new", 0),true);
                                }
                                break;
                            // Keys other than the ten listed stay in stats and statslist but leave
                            // saved config untouched.
                            default:
                                break;


                        }
                    }
                    // Re-saves discovery_new with its current value once the loop is done, whether
                    // or not any key changed it.
                    UserConfigUtil.setConfig("discovery_new",UserConfigUtil.getIntConfig("discovery_new", 0),true);


                }


                return false;
            }

            @Override
            public boolean onFailure(int statusCode, String errorInfo) {
                // On failure the base handler's behaviour is kept, and stats, statslist and the
                // saved counters are left as they were.
                return super.onFailure(statusCode, errorInfo);
            }
        });
    }



}
