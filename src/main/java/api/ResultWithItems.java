/*
 * A serializable holder with the same code and message fields as ResultStatus, plus an untyped
 * item list that starts empty.
 */
package api;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ResultWithItems implements Serializable {
	public String code;
	public String message;
	public String errorMessage;
	public List items;

	public ResultWithItems() {
		code = "";
		message = "";
		errorMessage = "";
		items = new ArrayList();
	}
}
