package com.syrerio.twg.log;

/**
 * A listener attached to a log (TWGLogImpl.attachListener).
 */
public interface TWGLogListener {
}
