/*
 * Exposes member-center data to the UI as suspend functions. Calls to MemberRepository already
 * return a Result and are passed straight through. The callback-based coupon and common
 * repositories are bridged with suspendCoroutine, which hands the continuation to a callback
 * object that resumes it. No state is shared between calls apart from the three repository
 * instances.
 */
package com.ch999.user.viewmodel

import android.content.Context
import androidx.lifecycle.ViewModel
import com.ch999.jiujibase.model.ExchangeMemberCoupon
import com.ch999.jiujibase.request.CommonRepository
import com.ch999.jiujibase.request.ExchangeCouponRepository
import com.ch999.user.model.MemberCenterData
import com.ch999.user.model.MemberCenterProductBean
import com.ch999.user.model.MembershipDivisionEntity
import com.ch999.user.request.MemberRepository
import com.scorpio.baselib.http.callback.ResponseSerializer
import kotlin.coroutines.suspendCoroutine

class MemberCenterViewModel : ViewModel() {
    private val repository = MemberRepository()
    /**
     * Created on first use, so a view model that never exchanges a coupon never builds this
     * repository.
     */
    private val exchangeCouponRepository by lazy { ExchangeCouponRepository() }
    private val commonRepository by lazy { CommonRepository() }

    suspend fun getMemberCenterInfo(): Result<MemberCenterData> =
        repository.getMemberCenterInfo()

    /**
     * onConfirm is forwarded untouched, and the repository may invoke it with a function that
     * takes a Boolean; the coroutine stays suspended until ExchangeMemberCouponCallback resumes
     * it.
     */
    suspend fun exchangeMemberCoupon(context: Context, id: String, onConfirm: ((Boolean) -> Unit) -> Unit): Result<ExchangeMemberCoupon> {
        return suspendCoroutine {c ->
            exchangeCouponRepository.exchangeCoupon(context, id, "memberCenter", onConfirm, ExchangeMemberCouponCallback(c))
        }
    }

    suspend fun getMemberWaterfallProduct(
        entity: MembershipDivisionEntity,
        tagKey: String,
        type: Int?
    ): Result<MemberCenterProductBean> {
        return repository.getMemberWaterfallProduct(entity.page, entity.id, tagKey, type)
    }

    suspend fun getAdvImageList(): List<MemberCenterData.AdvImageBean>? {
        return suspendCoroutine { c ->
            commonRepository.getAdvImages("vip", "member-center-banner", AdvImageCallback(c))
        }
    }

    // Resolves to false without a request when no record needs a best-discount lookup.
    suspend fun queryBestDiscount(context: Context, records: List<MemberCenterProductBean.ItemBean>): Boolean {
        return suspendCoroutine { c ->
            val ppids = records.filter { it.needBestDiscount }.map { it.ppid }.joinToString(",")
            if(ppids.isEmpty()){
                c.resumeWith(Result.success(false))
            } else {
                commonRepository.getBestDiscount(context, ppids, QueryBestDiscountCallback(context, c, records, ResponseSerializer()))
            }
        }
    }


}
