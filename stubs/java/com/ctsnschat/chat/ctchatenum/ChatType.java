/* Stand-in for the ctsnschat chat client's ChatType: not the real library; only the room chat is used. */
package com.ctsnschat.chat.ctchatenum;

public enum ChatType {
	ChatRoom
}
