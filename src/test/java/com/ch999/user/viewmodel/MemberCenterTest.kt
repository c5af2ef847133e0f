/*
 * Calls the suspend functions of MemberCenterViewModel and ThemeSettingViewModel inside
 * runBlocking, against a ShopBackend started fresh for each test and made reachable through
 * http.host by Host.backend. Most tests check a result that depends on the server's data, then
 * stop the server to check the failure path: a failed Result, null, or false. Error messages such
 * as those for coupons and themes are the server's own text.
 */
package com.ch999.user.viewmodel

import backend.ShopBackend
import com.ch999.product.Host
import com.ch999.user.model.MemberCenterProductBean
import com.ch999.user.model.MembershipDivisionEntity
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class MemberCenterTest {
    private lateinit var backend: ShopBackend
    /**
     * JUnit creates a new test instance for each test, so each test gets its own view model.
     */
    private val members = MemberCenterViewModel()
    private val context get() = RuntimeEnvironment.getApplication()
    /**
     * Answers the confirmation with yes at once, so exchanges go ahead without any UI.
     */
    private val confirm: ((Boolean) -> Unit) -> Unit = { it(true) }

    @Before
    fun setUp() {
        Host.start()
        backend = Host.backend()
    }

    @After
    fun tearDown() = backend.stop()

    private fun item(ppid: Long, need: Boolean) = MemberCenterProductBean.ItemBean().apply { this.ppid = ppid; needBestDiscount = need }

    @Test
    fun memberCenterInfo() = runBlocking {
        assertEquals("Gold", members.getMemberCenterInfo().getOrThrow().levelName)
        backend.stop()
        assertTrue(members.getMemberCenterInfo().isFailure)
    }

    @Test
    fun exchangeCoupon() = runBlocking {
        assertEquals("100 off 1000", members.exchangeMemberCoupon(context, "C100", confirm).getOrThrow().name)
        // A second exchange of the same id fails, because the server remembers the ids exchanged
        // while it runs.
        assertEquals("coupon already exchanged: C100", members.exchangeMemberCoupon(context, "C100", confirm).exceptionOrNull()?.message)
        assertEquals("unknown coupon: C999", members.exchangeMemberCoupon(context, "C999", confirm).exceptionOrNull()?.message)
        // Declined: a failure, and no request, so the coupon can still be exchanged.
        assertTrue(members.exchangeMemberCoupon(context, "C300") { it(false) }.isFailure)
        assertTrue(members.exchangeMemberCoupon(context, "C300", confirm).isSuccess)
    }

    @Test
    fun waterfallProducts() = runBlocking {
        val page2 = members.getMemberWaterfallProduct(MembershipDivisionEntity(1, 2), "hot", null).getOrThrow()
        assertEquals(listOf(1003L, 1004L), page2.list!!.map { it.ppid })
        // Passing 1 as the last argument narrows the same request by product type, which leaves
        // only 1004.
        val phones = members.getMemberWaterfallProduct(MembershipDivisionEntity(1, 2), "hot", 1).getOrThrow()
        assertEquals(listOf(1004L), phones.list!!.map { it.ppid })
    }

    @Test
    fun advImages() = runBlocking {
        assertEquals(listOf("/img/vip-banner-1.png", "/img/vip-banner-2.png"), members.getAdvImageList()!!.map { it.imagePath })
        backend.stop()
        // When the server is down, getAdvImageList returns null rather than a failed Result.
        assertNull(members.getAdvImageList())
    }

    @Test
    fun bestDiscount() = runBlocking {
        // Returns false when no record asks for a best discount.
        assertFalse(members.queryBestDiscount(context, listOf(item(1003, false))))
        val records = listOf(item(1001, true), item(1002, true), item(1003, false))
        assertTrue(members.queryBestDiscount(context, records))
        // Only records with needBestDiscount get a value; the others stay null.
        assertEquals(listOf(300.0, 500.0, null), records.map { it.bestDiscount })
        backend.stop()
        assertFalse(members.queryBestDiscount(context, records))
    }

    @Test
    fun theme() = runBlocking {
        val themes = ThemeSettingViewModel()
        assertEquals(0, themes.getTheme().getOrThrow().type)
        // A saved type is what the next getTheme returns, while a type the server does not list,
        // such as 9, fails with the server's message.
        assertEquals("theme saved", themes.saveTheme(2).getOrThrow())
        assertEquals(2, themes.getTheme().getOrThrow().type)
        assertEquals("bad theme type: 9", themes.saveTheme(9).exceptionOrNull()?.message)
    }
}
