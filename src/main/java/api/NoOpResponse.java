/*
 * parseData ignores the payload entirely, and the class adds no fields of its own.
 */
package api;

/* 無資料 message only */
public class NoOpResponse extends BaseResponse {

    public NoOpResponse() {
    }

    @Override
    protected void parseData(Object data) {

    }

}
