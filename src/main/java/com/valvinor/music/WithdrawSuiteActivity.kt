/*
 * Shows a two-column grid of withdrawal options fetched from MusicApi, lets the user pick one, and
 * submits a withdrawal once a WeChat account is bound and the coin balance covers the option's
 * gold cost. The chosen grid position is kept in selectedExchangeIndex, where -1 means nothing is
 * chosen. Its setter refreshes the remaining-count and daily-limit labels and the withdraw button.
 * Each Holder sets that index when tapped and redraws its highlight from it. onResume refreshes
 * the WeChat header and reloads the list every time the screen comes back.
 */
package com.valvinor.music

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast
import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.pelnolin.musiclake.utils.CoverLoader
import com.valvinor.io2MainSubBy
import com.valvinor.music.frag.TipsDialogFragment
import com.valvinor.music.repo.MusicApi
import com.valvinor.music.repo.pojo.Ret
import com.valvinor.music.repo.pojo.WithDrawList
import com.valvinor.music.view.BaseRecycleAdapter
import com.valvinor.music.view.BaseRecycleHolder

class WithdrawSuiteActivity : BaseActivity() {

    /**
     * Holder.bindData casts its contextData back to this activity to reach selectedExchangeIndex
     * and this adapter, which is why the activity is passed in here.
     */
    val adapter = object :BaseRecycleAdapter<WithDrawList.Item, Holder>(R.layout.withdraw_item_layout, this) {
    }


    /**
     * Shown in the tips dialog, passed under the "content" argument key.
     */
    var tipContent = """1. 由于微信支付需要实名制，非实名用户账号无法支持提现，请务必将提现的微信号进行实名认证！
2. 每日提现名额有限，次日6点刷新名额
3. 提现次数将在每日不同时间段分批发放，防止恶意刷取名额！
4. 若当日限额已满，请次日申请
5. 提现申请将在1-3工作日内审核到账，请耐心等待
6. 每人每日可申请提现一次，若当日已经申请过提现，请次日申请
7. 提现说明解释权最终归丝瓜音乐官方所有"""

    override fun doCreate(savedInstanceState: Bundle?) {
        setContentView(R.layout.activity_withdraw_suite)
        findViewById<ImageButton>(R.id.btn_close).antiShakeClick {
            finish()
        }
        findViewById<CardView>(R.id.btn_feedback).antiShakeClick(feedbackClick)

        findViewById<Button>(R.id.btn_tips).antiShakeClick {
            val dlg = TipsDialogFragment()
            dlg.arguments = Bundle().apply {
                putString("title", "说明")
                putString("content", tipContent)
            }
            dlg.show(supportFragmentManager, "tips")
        }

        findViewById<RecyclerView>(R.id.rcy_list).layoutManager = GridLayoutManager(this, 2)
        findViewById<RecyclerView>(R.id.rcy_list).adapter = adapter

        findViewById<Button>(R.id.btn_withdraw).antiShakeClick {
            val userInfo = UserManager.info

            // With no user or no WeChat binding, the code triggers tv_wechat's click. While
            // unbound, checkWxBind has wired that click to the binding flow.
            if(userInfo == null || !userInfo.wxBinding){
                Toast.makeText(App.app, "请先绑定微信",Toast.LENGTH_LONG).show()
                findViewById<TextView>(R.id.tv_wechat).performClick()
                return@antiShakeClick
            }

            // A tap with nothing selected is silently ignored.
            if (this.selectedExchangeIndex == -1) return@antiShakeClick
            val item = adapter.datas[selectedExchangeIndex]
            // Coins are checked again at tap time, because the button state was only set when the
            // item was selected.
            if (UserManager.coins >= item.gold) {
                io2MainSubBy(MusicApi.withdraw(item.exchangeId)) {
                    if (it.isSuccess) {
                        Toast.makeText(App.app, "发起提现成功", Toast.LENGTH_LONG).show()
                        startActivity(Intent(this, WithdrawHistoryActivity::class.java))
                    } else {
                        Toast.makeText(App.app, it.exception.message.toString(), Toast.LENGTH_LONG).show();
                    }
                }
            } else {
                Toast.makeText(App.app, "金币数量不足哦~", Toast.LENGTH_LONG).show()
            }
        }

        findViewById<Button>(R.id.btn_withdraw_history).antiShakeClick {
            startActivity(Intent(this, WithdrawHistoryActivity::class.java))
        }
    }

    /**
     * Only valid positions may be assigned, because the setter indexes datas[value] directly. For
     * example, gold 5000 with 3000 coins disables the button.
     */
    var selectedExchangeIndex = -1
        set(value) {
            field = value
            findViewById<TextView>(R.id.txt_cashout_remains).text =
                "当前时段剩余提现次数${adapter.datas[value].remainTimes}次"
            findViewById<TextView>(R.id.txt_limit).text = "每日限提${adapter.datas[value].maxTimes}次"
            //更新状态
            if (adapter.datas[value].gold <= UserManager.coins) {
                findViewById<Button>(R.id.btn_withdraw).text = "确认提现"
                findViewById<Button>(R.id.btn_withdraw).isEnabled = true
            } else {
                findViewById<Button>(R.id.btn_withdraw).text = "金币不足"
                findViewById<Button>(R.id.btn_withdraw).isEnabled = false
            }
        }


    fun loadWithdrawList() {
        findViewById<ProgressBar>(R.id.loading)?.visibility = View.VISIBLE
        // A new callback is built for each load, and it hides the spinner when the result arrives.
        io2MainSubBy(MusicApi.getWithdrawList(), coinsRuleListCallback())
    }

    /**
     * The spinner is hidden whatever the outcome. On failure the previous list stays on screen
     * unchanged.
     */
    fun coinsRuleListCallback(): (Ret<WithDrawList>) -> Unit = {
        findViewById<ProgressBar>(R.id.loading)?.visibility = View.GONE
        if (it.isSuccess) {
            // The list is replaced as a whole rather than merged, so a duplicate or stale entry
            // cannot survive a reload.
            adapter.datas.clear()
            adapter.datas.addAll(it.data)
            adapter.notifyDataSetChanged()
        }
    }

    override fun onResume() {
        super.onResume()
        // The header is refreshed before the list reloads, so returning from binding or settings
        // shows the current account.
        checkWxBind()
        loadWithdrawList()
    }

    fun checkWxBind(){
        // The click handler is rewired on every resume, sending an unbound user to binding and a
        // bound user to settings.
        if (UserManager.info == null || !UserManager.info!!.wxBinding){
            findViewById<TextView>(R.id.tv_wechat).apply {
                text="去绑定"
                antiShakeClick(wxBindClick(this@WithdrawSuiteActivity))
            }
        }else{
            CoverLoader.loadImageView(this,
                UserManager.info!!.headUrl, R.drawable.ic_mine_head01,
                findViewById<ImageView>(R.id.iv_avatar))
            findViewById<TextView>(R.id.tv_wechat).text = UserManager.info!!.name
            findViewById<TextView>(R.id.tv_wechat).antiShakeClick {
                startActivity(Intent(this,SettingsActivity::class.java))
            }
        }
    }

    class Holder(view: View) : BaseRecycleHolder<WithDrawList.Item>(view) {

        /**
         * A value of more than four digits is divided by 10000 using integer division, then given
         * the 万 suffix. For example, 15000 becomes "1万", while 9999 stays "9999".
         */
        fun goldToStr(count:Int):String{
            return if (count.toString().length > 4){
                "${(count / 10000)}万"
            }else{
                count.toString()
            }
        }

        override fun bindData(data: WithDrawList.Item, payload: String?) {
            val act = contextData as WithdrawSuiteActivity
            // A "status" payload is the partial rebind used only to refresh the highlight, so the
            // click handler and texts are left untouched.
            if ("status" != payload) {
                itemView.antiShakeClick {
                    // The old selection is rebound with the "status" payload. The rebind runs
                    // after the index changes below, so that item no longer matches and loses its
                    // highlight.
                    if (act.selectedExchangeIndex != -1)
                        act.adapter.notifyItemChanged(act.selectedExchangeIndex, "status")

                    act.selectedExchangeIndex = adapterPosition
                    itemView.findViewById<LinearLayout>(R.id.item_container).isSelected = true
                }

                // rmb is divided by 100 as a float, so 150 shows as "1.5".
                itemView.findViewById<TextView>(R.id.tv_currency).text = "${data.rmb / 100f}"
                itemView.findViewById<TextView>(R.id.tv_coins).text =
                    "需要${goldToStr(data.gold)}金币"

            }

            // Runs for both full and "status" binds, keeping the highlight in step with
            // selectedExchangeIndex.
            itemView.findViewById<LinearLayout>(R.id.item_container).isSelected =
                act.selectedExchangeIndex == adapterPosition
        }
    }
}
