/*
 * Drives IdleHero's static entry points the way the native game would, with the stub Matrix as the
 * SDK's screen. Each test calls a doSdk method, reads the Intent that Matrix kept in lastRequest,
 * then passes a result text to Matrix.answer, which fires the stored callback. What reached the
 * game is read back from log lines tagged "idlehero", and toasts are read through ShadowToast.
 */
package com.ixmerex.idlehero.qh360;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;

import com.qihoo.gamecenter.sdk.matrix.Matrix;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/** The native game's calls into IdleHero, with Matrix.answer as the SDK's screen. */
@RunWith(RobolectricTestRunner.class)
public class IdleHeroTest {
	/**
	 * A fresh activity, created and resumed by start() before each test.
	 */
	private ActivityController<IdleHero> controller;

	@Before
	public void start() {
		controller = Robolectric.buildActivity(IdleHero.class).setup();
	}

	/**
	 * Log messages under the "idlehero" tag, in order; the tests count one message per callback
	 * the game received.
	 */
	private static List<String> game() {
		List<String> lines = new ArrayList<>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("idlehero")) {
			lines.add(item.msg);
		}
		return lines;
	}

	private static int functionCode() {
		return Matrix.lastRequest.getIntExtra("function_code", 0);
	}

	/**
	 * Builds a successful login answer; for example "tok-1" gives
	 * {"error_code":0,"data":{"access_token":"tok-1"}}.
	 */
	private static void answerToken(String token) {
		Matrix.answer("{\"error_code\":0,\"data\":{\"access_token\":\"" + token + "\"}}");
	}

	private static void login(String token) {
		IdleHero.doSdkLogin();
		answerToken(token);
	}

	@Test
	public void startsAndTearsDown() {
		assertTrue(controller.get().isResumed());
		IdleHero.doSdkQuit();
		assertNotNull(Matrix.lastRequest);
		controller.pause().stop().destroy();
		assertTrue(controller.get().isDestroyed());
		// In the stub only destroy nulls lastRequest, so null here shows that tearing down the
		// activity reached Matrix.destroy.
		assertNull(Matrix.lastRequest);
	}

	/**
	 * Calls getClipboardText off the main thread, as the game does; join waits so the one-slot
	 * array holds the result.
	 */
	private static String clipboardFromGameThread() throws InterruptedException {
		final String[] text = new String[1];
		Thread game = new Thread(new Runnable() {
			@Override
			public void run() {
				text[0] = IdleHero.getClipboardText();
			}
		});
		game.start();
		game.join();
		return text[0];
	}

	@Test
	public void clipboardGivesFirstItemTextOrEmpty() throws InterruptedException {
		ClipboardManager clipboard = (ClipboardManager) controller.get()
				.getSystemService(Context.CLIPBOARD_SERVICE);
		ClipData clip = ClipData.newPlainText("code", "HERO-42");
		clip.addItem(new ClipData.Item("second"));
		clipboard.setPrimaryClip(clip);
		assertEquals("HERO-42", clipboardFromGameThread());
		clipboard.clearPrimaryClip();
		// With no clip, an empty string is expected rather than null.
		assertEquals("", clipboardFromGameThread());
	}

	@Test
	public void quitFinishesGameUnlessWhichIsZero() {
		IdleHero.doSdkQuit();
		assertEquals(2050, functionCode());
		Matrix.answer("{\"which\":0}");
		assertTrue(game().isEmpty());
		IdleHero.doSdkQuit();
		Matrix.answer("{\"which\":2}");
		IdleHero.doSdkQuit();
		Matrix.answer("{}");
		// Only the "which":2 answer and the answer with no "which" finish the game, which gives
		// two lines.
		assertEquals(2, game().size());
		assertEquals("onSdkFinished", game().get(0));
	}

	@Test
	public void loginHandsTokenToGame() {
		IdleHero.doSdkLogin();
		assertEquals(257, functionCode());
		answerToken("tok-1");
		assertEquals("onGotTokenInfo tok-1", game().get(0));

		IdleHero.doSdkLogin();
		// Clearing lastRequest first means the 257 read below can only come from a new login
		// request, made in answer to error_code -1.
		Matrix.lastRequest = null;
		Matrix.answer("{\"error_code\":-1}");
		assertEquals(257, functionCode());
		Matrix.answer("{\"error_code\":4009911,\"data\":\"login failed\"}");
		assertEquals("login failed", ShadowToast.getTextOfLatestToast());

		// An empty token and non-JSON data are both expected to reach the game as nothing, so only
		// the "tok-1" line remains.
		login("");
		IdleHero.doSdkLogin();
		Matrix.answer("{\"error_code\":0,\"data\":\"not json\"}");
		assertEquals(1, game().size());
	}

	@Test
	public void switchAccountHandsTokenToGame() {
		IdleHero.doSdkSwitchAccount();
		assertEquals(258, functionCode());
		answerToken("tok-2");
		assertEquals("onGotTokenInfo tok-2", game().get(0));
	}

	private static Intent pay() {
		// Cleared first, so a null result means no pay request was made.
		Matrix.lastRequest = null;
		IdleHero.doSdkPay("u7", "600", "gems", "g1", "hero", "a9", "ext");
		return Matrix.lastRequest;
	}

	@Test
	public void payCarriesTokenAndReportsResult() {
		login("tok-3");
		Intent request = pay();
		assertEquals(1025, request.getIntExtra("function_code", 0));
		assertEquals("tok-3", request.getStringExtra("access_token"));
		assertEquals("u7", request.getStringExtra("qihoo_user_id"));
		assertEquals("600", request.getStringExtra("amount"));
		assertEquals("g1", request.getStringExtra("product_id"));
		assertNotNull(request.getStringExtra("app_order_id"));
		assertTrue(!request.getStringExtra("app_order_id").equals(pay().getStringExtra("app_order_id")));
		// Matrix keeps only the newest callback, so this answers the second pay; index 1 follows
		// the login line.
		Matrix.answer("{\"error_code\":0}");
		assertEquals("onPaySuccess", game().get(1));

		pay();
		Matrix.answer("{\"error_code\":1}");
		assertEquals(2, game().size());

		pay();
		// After this code, pay is expected to send nothing until a new login supplies a token.
		Matrix.answer("{\"error_code\":4010201}");
		assertNotNull(ShadowToast.getTextOfLatestToast());
		assertNull(pay());
		login("tok-4");
		assertEquals("tok-4", pay().getStringExtra("access_token"));
	}
}
