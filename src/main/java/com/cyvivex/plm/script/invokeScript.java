package com.cyvivex.plm.script;

public class invokeScript {
}
