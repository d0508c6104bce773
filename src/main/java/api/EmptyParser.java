/*
 * parseData ignores the payload, so an instance carries only what BaseResponse handles.
 */
package api;

public class EmptyParser extends BaseResponse {

    public EmptyParser() {
    }


    @Override
    protected void parseData(Object result) {
    }

}
