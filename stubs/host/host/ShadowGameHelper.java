/*
 * Stand-in for the game (cocos2d-x C++, libcocos2dcpp): a Robolectric shadow of GameHelper's
 * natives. It records each call the Java side makes into the game, printed as one line, for runs
 * and tests to read, and answers the game's values from fields a run or test sets.
 */
package host;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import me.torrenor.cleargame.GameHelper;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(GameHelper.class)
public class ShadowGameHelper {
    public static final List<String> calls = Collections.synchronizedList(new ArrayList<String>());
    public static volatile boolean printCalls = true;

    public static volatile String adsPriorityOrder;
    public static volatile String userCountryCode = "US";
    public static volatile String selfNickName = "player";
    public static volatile boolean inMatchScene = false;
    public static volatile int language = 0;

    public static void reset() {
        calls.clear();
        adsPriorityOrder = null;
        userCountryCode = "US";
        selfNickName = "player";
        inMatchScene = false;
        language = 0;
    }

    /** The calls named so, in order. */
    public static List<String> callsNamed(String name) {
        List<String> named = new ArrayList<>();
        synchronized (calls) {
            for (String call : calls) {
                if (call.startsWith(name + "(")) {
                    named.add(call);
                }
            }
        }
        return named;
    }

    private static void record(String name, Object... args) {
        StringBuilder line = new StringBuilder(name).append('(');
        for (int i = 0; i < args.length; i++) {
            if (i > 0) {
                line.append(", ");
            }
            Object arg = args[i];
            line.append(arg instanceof byte[] ? "byte[" + ((byte[]) arg).length + "]" : String.valueOf(arg));
        }
        String call = line.append(')').toString();
        calls.add(call);
        if (printCalls) {
            System.out.println("[game] " + call);
        }
    }

    @Implementation
    protected static String getAdsPriorityOrder(int type) {
        record("getAdsPriorityOrder", type);
        return adsPriorityOrder;
    }

    @Implementation
    protected static String getUserCountryCode() {
        return userCountryCode;
    }

    @Implementation
    protected static String getSelfNickName() {
        return selfNickName;
    }

    @Implementation
    protected static int getLanguage() {
        return language;
    }

    @Implementation
    protected static boolean isInMatchScene() {
        return inMatchScene;
    }

    @Implementation
    protected static void onCheckVersionResult(int type) {
        record("onCheckVersionResult", type);
    }

    @Implementation
    protected static void onLoginMessage(int result) {
        record("onLoginMessage", result);
    }

    @Implementation
    protected static void onGameCallIncoming(String peerUserName, int pid) {
        record("onGameCallIncoming", peerUserName, pid);
    }

    @Implementation
    protected static void onGameCallAccept() {
        record("onGameCallAccept");
    }

    @Implementation
    protected static void onGameCallReject() {
        record("onGameCallReject");
    }

    @Implementation
    protected static void onGameCallSuccess() {
        record("onGameCallSuccess");
    }

    @Implementation
    protected static void onGameCallFail() {
        record("onGameCallFail");
    }

    @Implementation
    protected static void onGameCallHangup() {
        record("onGameCallHangup");
    }

    @Implementation
    protected static void onSystemMessage(String text) {
        record("onSystemMessage", text);
    }

    @Implementation
    protected static void onMessageServerKickoff() {
        record("onMessageServerKickoff");
    }

    @Implementation
    protected static void onMessageServerDisconnetSucess() {
        record("onMessageServerDisconnetSucess");
    }

    @Implementation
    protected static void onSocialAuth(int result, String token, int type) {
        record("onSocialAuth", result, token, type);
    }

    @Implementation
    protected static void onSelfVideoData(byte[] data, int width, int height, int rotation, boolean reverse) {
        record("onSelfVideoData", data, width, height, rotation, reverse);
    }

    @Implementation
    protected static void onPeerVideoData(byte[] data, int width, int height, int rotation, boolean reverse) {
        record("onPeerVideoData", data, width, height, rotation, reverse);
    }

    @Implementation
    protected static void onBotVideoDidEnd() {
        record("onBotVideoDidEnd");
    }

    @Implementation
    protected static void onClearVideoData(boolean isPeerReady) {
        record("onClearVideoData", isPeerReady);
    }

    @Implementation
    protected static void onChatVideoPlayed(boolean isPeerReady) {
        record("onChatVideoPlayed", isPeerReady);
    }

    @Implementation
    protected static boolean onPayResult(int result, String orderId, String productId) {
        record("onPayResult", result, orderId, productId);
        return true;
    }

    @Implementation
    protected static boolean onGetProducts(String productInfos) {
        record("onGetProducts", productInfos);
        return true;
    }
}
