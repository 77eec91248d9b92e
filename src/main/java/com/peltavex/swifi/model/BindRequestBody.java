package com.peltavex.swifi.model;

public class BindRequestBody extends RequestBody {
}
