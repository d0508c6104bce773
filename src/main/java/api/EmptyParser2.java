/*
 * Response type whose parseData ignores the data payload entirely.
 */
package api;

public class EmptyParser2 extends BaseResponse
{
	@Override
	protected void parseData(Object data) {}
}
