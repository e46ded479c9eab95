package com.cyvivex.plm.test;

public class CallRfcDoBomAdd {

}
