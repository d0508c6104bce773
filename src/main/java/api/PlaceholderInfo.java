/*
 * A response type whose parseData reads nothing from the payload.
 */
package api;

public class PlaceholderInfo extends BaseResponse {
    @Override
    protected void parseData(Object data) {
    }
}
