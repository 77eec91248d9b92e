package com.peltavex.swifi.model;

public class LotteryDetailRequestBody extends RequestBody {
}
