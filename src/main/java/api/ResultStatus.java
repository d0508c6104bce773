/*
 * A plain serializable holder for a result code, message and error message, each starting empty.
 */
package api;

import java.io.Serializable;

public class ResultStatus implements Serializable {
	public String code;
	public String message;
	public String errorMessage;
	
	public ResultStatus() {
		code = "";
		message = "";
		errorMessage = "";
	}
}
