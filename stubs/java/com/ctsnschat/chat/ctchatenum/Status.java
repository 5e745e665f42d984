/* Stand-in for the ctsnschat chat client's message Status: not the real library. */
package com.ctsnschat.chat.ctchatenum;

public enum Status {
	SUCCESS, FAIL, INPROGRESS
}
