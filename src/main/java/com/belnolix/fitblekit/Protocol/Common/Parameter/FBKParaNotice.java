/*
 * Holds nine independent on/off flags, one for each notice source named in the field comments.
 * Every flag starts false until its setter is called.
 */
package com.belnolix.fitblekit.Protocol.Common.Parameter;

/**
 * Description :  来电、信息提醒
 */
public class FBKParaNotice {

    private boolean isWeChat;//微信
    private boolean isQQ;//qq
    private boolean isFaceBook;//facebook
    private boolean isSkype;//skype
    private boolean isWhatsAPP;//whatsAPP
    private boolean isMail;//邮件
    private boolean isMissedCall;//未接来电
    private boolean isMessage;//信息短信
    /**
     * This flag is set on its own; nothing here derives it from the other flags or clears them
     * when it is set.
     */
    private boolean isOthers;//其他

    public boolean isFaceBook() {
        return isFaceBook;
    }

    public boolean isMail() {
        return isMail;
    }

    public boolean isMessage() {
        return isMessage;
    }

    public boolean isMissedCall() {
        return isMissedCall;
    }

    public boolean isOthers() {
        return isOthers;
    }

    public boolean isQQ() {
        return isQQ;
    }

    public boolean isSkype() {
        return isSkype;
    }

    public boolean isWeChat() {
        return isWeChat;
    }

    public boolean isWhatsAPP() {
        return isWhatsAPP;
    }

    /**
     * Setter names drop the "is" prefix of the field, so setFaceBook writes isFaceBook, which
     * isFaceBook() then returns.
     */
    public void setFaceBook(boolean faceBook) {
        isFaceBook = faceBook;
    }

    public void setMail(boolean mail) {
        isMail = mail;
    }

    public void setMessage(boolean message) {
        isMessage = message;
    }

    public void setMissedCall(boolean missedCall) {
        isMissedCall = missedCall;
    }

    public void setOthers(boolean others) {
        isOthers = others;
    }

    public void setQQ(boolean QQ) {
        isQQ = QQ;
    }

    public void setSkype(boolean skype) {
        isSkype = skype;
    }

    public void setWeChat(boolean weChat) {
        isWeChat = weChat;
    }

    public void setWhatsAPP(boolean whatsAPP) {
        isWhatsAPP = whatsAPP;
    }
}
