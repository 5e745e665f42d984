/* Stand-in for the ctsnschat chat client's message body base: not the real library. */
package com.ctsnschat.chat.model;

public abstract class ChatMessageBody {
}
