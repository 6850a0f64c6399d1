/*
 * Sends chat messages over the SelreRix publish channel and tracks which ones are still in flight.
 * send can first stamp and store the message, then refresh the session's last-message record
 * through updateSession. It then puts the message into pendingMessages under its id and publishes
 * it to the alias named by the session id. MessageSendCallback is handed this queue; when the
 * publish completes it removes the entry and records the final status, so isPending is true only
 * between send and that callback.
 */
package net.bravilix.witness.data.message;

import java.util.HashMap;

import com.fenlevo.utils.FileLogger;
import net.bravilix.witness.App;
import net.bravilix.witness.data.db.DatabaseManager;
import net.bravilix.witness.data.db.bean.Friend;
import net.bravilix.witness.data.db.bean.LastMessage;
import net.bravilix.witness.data.db.bean.Message;
import net.bravilix.witness.data.db.bean.Message.MessageStatus;
import net.bravilix.witness.data.manager.AppState;
import net.bravilix.witness.data.manager.FriendManager;
import net.bravilix.witness.protocol.json_obj.SelreRixMessage;

import io.selrerix.android.manager.SelreRixManager;

public class MessageQueue {

    private static MessageQueue instance = new MessageQueue();

    public static MessageQueue getInstance() {
        return instance;
    }

    /**
     * Keyed by message id. Package-visible so MessageSendCallback can remove entries once a
     * publish completes.
     */
    HashMap<Long, Message> pendingMessages = new HashMap<Long, Message>();

    public boolean isPending(long messageID) {
        return pendingMessages.containsKey(messageID);
    }

    /**
     * With no cached record for the session, a new one is built and update is forced to false, so
     * the row is inserted rather than updated. Only messages whose sender is the current uid set
     * haveresponse to 1 and clear unread; incoming messages leave those fields as they were.
     */
    private void updateLastMessage(Message m, Friend friend, boolean update) {
        LastMessage lm = AppState.getInstance().getCacheState().getLastMessage(m.getSession());
        if (lm == null) {
            lm = new LastMessage();
            lm.setSession(m.getSession());
            update = false;
        }

        if (m.getSender() == AppState.getInstance().getUid()) {
            // Message from me
            lm.setHaveresponse(1);
            lm.setUnread(0);
        }

        lm.setLast_message(m.getId());

        if (update) {
            DatabaseManager.getInstance().update(lm, DatabaseManager.getInstance().lastMessageTable);
        } else {
            DatabaseManager.getInstance().insert(lm, DatabaseManager.getInstance().lastMessageTable);
        }
    }

    public void updateSession(Message m) {
        Friend friend = FriendManager.getInstance().getFriend(m.getSession());

        // Always asks for an update; updateLastMessage falls back to an insert when the session
        // has no cached record.
        updateLastMessage(m, friend, true);
    }

    public void send(Message m, boolean saveToDb) {
        if (saveToDb) {
            long row_id = 0;

            m.setTime(System.currentTimeMillis());
            m.setStatus(MessageStatus.MESSAGE_STATUS_SENDING.ordinal());

            // An id of 0 marks a message that was never stored. The insert's row id becomes its
            // id, and only such new messages are cached and move the session's last message.
            if (m.getId() == 0) {
                row_id = DatabaseManager.getInstance().insert(m,
                        DatabaseManager.getInstance().messageTable);
                m.setId(row_id);

                // update cache and session
                AppState.getInstance().getCacheState().cacheMessage(m);
                updateSession(m);
            } else {
                row_id = DatabaseManager.getInstance().update(m,
                        DatabaseManager.getInstance().messageTable);
            }

            if (row_id < 0) {
                FileLogger.error("SelreRixMessageQueue", "unable to insert message");
            }
        }

        // The recipient alias is the session id as a decimal string, e.g. session 42 publishes to
        // "42".
        String session = "" + m.getSession();

        // Registered before publishing, so the entry already exists when the callback removes it.
        // When saveToDb is false, the id the caller set is used as given.
        pendingMessages.put(m.getId(), m);

        SelreRixMessage selreRixMessage = new SelreRixMessage();
        selreRixMessage.setFrom(AppState.getInstance().getUid());
        selreRixMessage.setContent(m.getContent());
        selreRixMessage.setType(m.getType());
        SelreRixManager.publishToAlias(
                App.getInstance(),
                session,
                selreRixMessage.toString(),
                new MessageSendCallback(this, m));

    }
}
