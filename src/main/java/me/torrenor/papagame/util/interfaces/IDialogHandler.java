/*
 * Declares the dialogs the game asks for: a waiting indicator, a bulletin loaded from a URL,
 * feedback, and a choice among payment methods.
 */
package me.torrenor.papagame.util.interfaces;

import android.content.Context;

import java.util.List;

import me.torrenor.papagame.model.PaymentMethodData;

public interface IDialogHandler {
    public void showWaitingDialog();
    public void hideWaitingDialog();
    public void showBulletinDialog(Context pContext, String pBulletinUrl);
    public void showFeedbackDialog(Context pContext);
    public void showPaymentListDialog(Context pContext, List<PaymentMethodData> a_PaymentMethods);
}
