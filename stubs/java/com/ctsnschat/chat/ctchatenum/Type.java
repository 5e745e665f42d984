/* Stand-in for the ctsnschat chat client's message Type: not the real library. */
package com.ctsnschat.chat.ctchatenum;

public enum Type {
	TXT, VOICE, IMAGE
}
