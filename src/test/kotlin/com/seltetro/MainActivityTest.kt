/*
 * Drives MainActivity under Robolectric against a local MockWebServer that upgrades connections to
 * WebSockets, checking screen text, target switching, speech results, the JSON-RPC frames the app
 * sends and the bridge frames it shows. setUp registers an in-memory keystore provider and starts
 * the server. start() can queue an upgrade and save a pairing before launching the activity, so
 * the client connects on startup. Server-side listeners push incoming texts into received and
 * opened sockets into peers, and tests poll both with timeouts, while the UI is read through the
 * Compose semantics tree after the main looper idles.
 */
package com.seltetro

import android.app.Activity.*
import android.content.Intent
import android.os.Looper
import android.speech.RecognizerIntent.*
import android.view.ViewGroup
import androidx.compose.ui.platform.ViewRootForTest
import androidx.compose.ui.semantics.*
import com.seltetro.data.*
import java.net.InetAddress
import java.security.Security
import java.time.Duration
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit.SECONDS
import mockwebserver3.*
import okhttp3.*
import org.junit.*
import org.junit.Assert.*
import org.junit.runner.RunWith
import org.robolectric.*
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    private val bridge = MockWebServer()
    /**
     * Filled from the server's WebSocket thread; sent() waits up to five seconds, so frames that
     * arrive asynchronously are not missed.
     */
    private val received = LinkedBlockingQueue<String>()
    private val peers = LinkedBlockingQueue<WebSocket>()
    private lateinit var activity: MainActivity
    private val prompt = "\n대상 파일: 워크스페이스에서 찾는다.\n제약: 테마와 여백을 적용한다.\n검증: 빌드와 화면 확인."
    private val placeholder = "변경된 Diff가 여기에 표시됩니다."

    @Before fun setUp() {
        // SecureStore's encryption needs an AndroidKeyStore provider, which Robolectric lacks, so
        // the in-memory one is registered first.
        Security.addProvider(stubs.AndroidKeyStoreProvider())
        // Port 0 lets the OS pick a free port, and bridge.url later reports the actual address.
        bridge.start(InetAddress.getByName("127.0.0.1"), 0)
    }
    @After fun stop() = bridge.close()

    /**
     * Each enqueued upgrade answers exactly one connection, so a test that expects a reconnect
     * must enqueue a second one.
     */
    private fun upgrade() = bridge.enqueue(MockResponse.Builder().webSocketUpgrade(object : WebSocketListener() {
        override fun onOpen(webSocket: WebSocket, response: Response) { peers.add(webSocket) }
        override fun onMessage(webSocket: WebSocket, text: String) { received.add(text) }
    }).build())
    private fun start(paired: Boolean = true) {
        if (paired) {
            upgrade()
            SecureStore(RuntimeEnvironment.getApplication()).savePairing(bridge.url("/b").toString().replace("http", "ws"), "t0k")
        }
        activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
    }
    private fun sent() = received.poll(5, SECONDS)
    private fun nodes(): List<SemanticsNode> {
        // Idling runs pending recomposition and posted work before the semantics tree is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        // Relies on the content view's first child being the Compose host, whose first child is
        // the root view.
        val compose = activity.findViewById<ViewGroup>(android.R.id.content)!!.getChildAt(0) as ViewGroup
        return (compose.getChildAt(0) as ViewRootForTest).semanticsOwner.getAllSemanticsNodes(true)
    }
    private fun texts() = nodes().map { it.config.getOrNull(SemanticsProperties.Text)?.joinToString() }
    /**
     * If no node matches the label, indexOf returns -1 and the list lookup throws.
     */
    private fun click(label: String) = nodes()[texts().indexOf(label)].config[SemanticsActions.OnClick].action!!()
    private fun speak(resultCode: Int, vararg results: String) {
        click("음성 명령")
        val launched = shadowOf(activity).nextStartedActivityForResult.intent
        assertEquals(ACTION_RECOGNIZE_SPEECH, launched.action)
        // Delivers the result as if the recognizer activity had returned, with the phrases under
        // EXTRA_RESULTS.
        shadowOf(activity).receiveResult(launched, resultCode, Intent().putStringArrayListExtra(EXTRA_RESULTS, arrayListOf(*results)))
    }

    @Test fun startsUnpairedAndShowsTheScreen() {
        start(paired = false)
        assertTrue(texts().containsAll(listOf("타겟: 모바일/데몬 단독 에이전트", "CodeAI 코드", "Cursor H코드", "음성 명령",
            "Send to Antigravity Relay", "원격 승인", placeholder, "Approve", "Reject")))
        assertEquals(R.mipmap.ic_launcher, activity.applicationInfo.icon)
    }

    @Test fun targetButtonsSetTheTarget() {
        start(paired = false)
        click("CodeAI 코드")
        assertTrue("타겟: CodeAI IDE" in texts())
        click("Cursor H코드")
        assertTrue("타겟: Cursor AI" in texts())
    }

    @Test fun speechBecomesTheTranscriptAndPrompt() {
        start(paired = false)
        speak(RESULT_OK, "로그인", "로그")
        // A canceled result must leave the earlier transcript and prompt unchanged.
        speak(RESULT_CANCELED)
        assertTrue(texts().containsAll(listOf("로그인", "목표: 로그인$prompt")))
    }

    @Test fun sendDispatchesThePromptToTheTarget() {
        start()
        click("Send to Antigravity Relay")
        // Only the prefix is checked here, since no speech has been given yet.
        assertTrue(""""method":"AGENT_CHAT_REQUEST","params":{"requestId":"mobile","target":"standalone"""" in sent()!!)
        speak(RESULT_OK, "\"a\\\t")
        click("Cursor H코드")
        click("Send to Antigravity Relay")
        // The quote, backslash and tab are JSON-escaped, and the prompt's newlines appear as \n.
        val text = """목표: \"a\\\t""" + prompt.replace("\n", "\\n")
        assertEquals("""{"jsonrpc":"2.0","method":"IDE_DISPATCH_PROMPT","params":{"requestId":"mobile","target":"Cursor AI","mode":"act","text":"$text","prompt":"$text"}}""", sent())
    }

    @Test fun approveAndRejectAnswerTheBridge() {
        start()
        click("Approve")
        click("Reject")
        // Approve's frame is expected first, so frames must arrive in click order.
        for (approved in listOf(true, false))
            assertEquals("""{"jsonrpc":"2.0","method":"APPROVAL_RESPONSE","params":{"requestId":"mobile","approved":$approved}}""", sent())
    }

    @Test fun bridgeFramesShowInTheSheet() {
        start()
        val peer = peers.poll(5, SECONDS)!!
        peer.send("+ new")
        // Sleeps instead of polling, because the frame reaches the UI through the client's thread.
        Thread.sleep(500)
        assertEquals(2, texts().count { it == "+ new" })
        // A blank frame brings the placeholder back.
        peer.send(" ")
        Thread.sleep(500)
        assertTrue(placeholder in texts())
    }

    @Test fun clientConnectsWithTheTokenAndReconnects() {
        // Sending on a client that never connected must not throw.
        BridgeWebSocketClient("ws://127.0.0.1:1", "x") {}.send("dropped before connect()")
        start()
        upgrade()
        // A normal close (code 1000) should trigger a reconnect, so two requests to /b carrying
        // the token confirm both connects.
        peers.poll(5, SECONDS)!!.close(1000, null)
        repeat(2) { assertEquals("/b?token=t0k", bridge.takeRequest(2, SECONDS)!!.target) }
    }

    @Test fun pairingIsKeptEncrypted() {
        val app = RuntimeEnvironment.getApplication()
        assertEquals(" ", SecureStore(app).let { it.wsUrl() + " " + it.token() })
        SecureStore(app).savePairing("ws://pc.local:1", "t0k")
        assertEquals("ws://pc.local:1 t0k", SecureStore(app).let { it.wsUrl() + " " + it.token() })
        // The raw preferences file must not contain the token in plain text.
        assertFalse("t0k" in app.getSharedPreferences("seltetro-secrets", 0).all.values)
    }
}
