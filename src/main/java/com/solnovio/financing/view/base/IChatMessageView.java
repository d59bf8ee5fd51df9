/*
 * Contract for a view given a chat message list and a maximum message count.
 */
package com.solnovio.financing.view.base;

import com.solnovio.financing.im.model.ChatModel;

import java.util.List;

public interface IChatMessageView {
    void setMessage(List<ChatModel> messages, int msgMaxCount);
}
