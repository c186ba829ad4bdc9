/*
 * Starts a Facebook login from a fragment and reports its end to GameHelper.onSocialAuth, with the
 * access token on success or null on failure. An active session that is already open is reported
 * at once, without a new login.
 */
package me.torrenor.papagame.sns;

import android.support.v4.app.Fragment;

import com.facebook.Session;
import com.facebook.SessionState;

import me.torrenor.cleargame.GameHelper;
import me.torrenor.papagame.constant.LoginResult;
import me.torrenor.papagame.util.LogUtil;

/**
 * Facebook 登录，结果通过 GameHelper.onSocialAuth 返回给游戏
 */
public class FBLoginFragment extends Fragment {

	private Session.StatusCallback callback = new Session.StatusCallback() {
		@Override
		public void call(Session session, SessionState state, Exception exception) {
			LogUtil.logFormat("FBLoginFragment session state : %s", state);
			if (state.isOpened()) {
				GameHelper.onSocialAuth(LoginResult.SUCC, session.getAccessToken(), LoginResult.TYPE_FACEBOOK);
			} else if (state.isClosed()) {
				GameHelper.onSocialAuth(LoginResult.FAIL, null, LoginResult.TYPE_FACEBOOK);
			}
		}
	};

	public void facebookLogin() {
		Session session = Session.getActiveSession();
		if (session != null && session.isOpened()) {
			callback.call(session, session.getState(), null);
		} else {
			Session.openActiveSession(getActivity(), this, true, callback);
		}
	}
}
