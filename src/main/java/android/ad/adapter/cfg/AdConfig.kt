/*
 * Holds ad settings parsed from a JSON object: platform weights, per-slot weights, platform IDs,
 * candidate ad unit IDs and cache lifetime. setConfig stores the object and rebuilds every map
 * from it, and getAdUnitWeight and getAdUnitID then read those maps. Until the first setConfig,
 * the getters see the empty defaults, which give weight 1 and no ID.
 */
package android.ad.adapter.cfg

import android.ad.IPlatform
import android.ad.adapter.AdAdapter
import android.ad.adapter.ext.isDebug
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import org.json.JSONObject

object AdConfig {
    private const val TAG = "AdConfig"
    private lateinit var localJson: JSONObject

    // 某联平台 权重值
    // {platform_name:weight_val}
    var weight = HashMap<String, Int>()

    // 广告位平台权重值
    // {adUnitName:{platform_name:weight_val}}
    var adunit_weight = HashMap<String, HashMap<String, Int>>()

    // 某联广告位参数
    // {platform_name:adunit_id}
    var params = HashMap<String, String>()

    // 平台各广告位的候选 ID，加载时随机取一个
    // {platform_name:{adunit_name:[adunit_id...]}}
    var platform_dis = HashMap<String, HashMap<String, ArrayList<String>>>()

    // 缓存有效期
    var cache_expire = 60

    fun setConfig(jsonConfig: JSONObject) {
        localJson = jsonConfig
        refresh()
    }

    private fun refresh() {
        val gson = Gson()
        // Each missing section parses from "{}" to an empty map. Each call replaces the maps with
        // new objects rather than merging into the old ones.
        weight = gson.fromJson<HashMap<String, Int>>(
            localJson.optJSONObject("platform_weight")?.toString() ?: "{}",
            object : TypeToken<HashMap<String, Int>>() {}.type
        )
        adunit_weight = gson.fromJson<HashMap<String, HashMap<String, Int>>>(
            localJson.optJSONObject("ad_adunit_weight")?.toString() ?: "{}",
            object : TypeToken<HashMap<String, HashMap<String, Int>>>() {}.type
        )
        params = gson.fromJson<HashMap<String, String>>(
            localJson.optJSONObject("platform_ids")?.toString() ?: "{}",
            object : TypeToken<HashMap<String, String>>() {}.type
        )
        platform_dis = gson.fromJson<HashMap<String, HashMap<String, ArrayList<String>>>>(
            localJson.optJSONObject("slot_ids")?.toString() ?: "{}",
            object : TypeToken<HashMap<String, HashMap<String, ArrayList<String>>>>() {}.type
        )
        // A missing "cache_expire_mins" falls back to 60.
        cache_expire = localJson.optInt("cache_expire_mins", 60)
        if (AdAdapter.context.isDebug()) {
            println(toString())
        }
    }

    fun getAdUnitWeight(name: String, platform: IPlatform): Int {
        // A slot weight wins over a platform weight, which wins over 1. With adunit_weight
        // {"home":{"x":5}} and weight {"x":2}, platform x gets 5 for home and 2 for any other
        // slot, and an unlisted platform gets 1.
        return adunit_weight[name]?.get(platform.name) ?: weight[platform.name] ?: 1
    }

    fun getAdUnitID(adUnit: String, platform: IPlatform): String? {
        val list = platform_dis[platform.name]?.get(adUnit)
        // Null when the platform, the slot or every ID is missing.
        if (null == list || list.isEmpty()) {
            return null
        } else {
            // Picks a candidate at random, so repeated loads of the same slot can use different
            // IDs.
            return list.random()
        }
    }

    override fun toString(): String {
        return "AdConfig(weight=$weight, adunit_weight=$adunit_weight, params=$params, platform_dis=$platform_dis, cache_expire=$cache_expire)"
    }

}
