/*
 * Completion listener for one MQTT publish started by MessageQueue.send. Success and failure both
 * go through notifyResult. notifyResult drops the message from the queue's pending map and writes
 * the status ordinal into the message row's status column, matched by _id. It then broadcasts a
 * "message_sent" intent carrying the message id and that result, so listeners can refresh.
 */
package net.bravilix.witness.data.message;

import android.content.Intent;

import net.bravilix.witness.App;
import net.bravilix.witness.data.db.DatabaseManager;
import net.bravilix.witness.data.db.bean.Message;
import net.bravilix.witness.data.db.bean.Message.MessageStatus;

import org.eclipse.paho.client.mqttv3.IMqttActionListener;
import org.eclipse.paho.client.mqttv3.IMqttToken;

class MessageSendCallback implements IMqttActionListener {
    
    final MessageQueue queue;
    Message message;

    public MessageSendCallback(MessageQueue queue, Message message) {
        this.queue = queue;
        this.message = message;
    }
    
    /**
     * result is a MessageStatus ordinal: OK on success and FAIL on failure. It is stored as a
     * string in the status column and sent as an int extra.
     */
    private void notifyResult(int result) {
        queue.pendingMessages.remove(message.getId());
        String whereClause = String.format("%s=?", "_id");
        String[] whereArgs = new String[] { "" + message.getId() };
        DatabaseManager.getInstance().updateColumn(DatabaseManager.getInstance().messageTable,
                whereClause, whereArgs, "status", "" + result);

        Intent intent = new Intent();
        intent.setAction("message_sent");
        intent.putExtra("message_ID", message.getId());
        intent.putExtra("result", result);
        App.getInstance().sendBroadcast(intent);
    }

    @Override
    public void onSuccess(IMqttToken response) {
        notifyResult(MessageStatus.MESSAGE_STATUS_OK.ordinal());
    }

    @Override
    public void onFailure(IMqttToken response, Throwable e) {
        notifyResult(MessageStatus.MESSAGE_STATUS_FAIL.ordinal());
    }

}
