// Stand-in for xUtils 2's RequestParams: query and body parameters (text or File) in the order added, for ApiTool to send.
package com.lidroid.xutils.http;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class RequestParams {

    private final List<Object[]> queryParams = new ArrayList<Object[]>();
    private final List<Object[]> bodyParams = new ArrayList<Object[]>();

    public void addQueryStringParameter(String name, String value) {
        queryParams.add(new Object[]{name, value});
    }

    public void addBodyParameter(String name, String value) {
        bodyParams.add(new Object[]{name, value});
    }

    public void addBodyParameter(String name, File file) {
        bodyParams.add(new Object[]{name, file});
    }

    /** Query parameters as {String name, String value (may be null)}, in the order added. */
    public List<Object[]> getQueryStringParams() {
        return queryParams;
    }

    /** Body parameters as {String name, String or File value (may be null)}, in the order added; a File means a multipart body. */
    public List<Object[]> getBodyParams() {
        return bodyParams;
    }
}
