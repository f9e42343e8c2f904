package com.test;

import com.mivatia.jljy.tools.RequestJson;

/**
 * The dev harness's name for RequestJson, which holds the form POST (getJson, HttpMethod).
 */
public class TestRequest extends RequestJson {
}
