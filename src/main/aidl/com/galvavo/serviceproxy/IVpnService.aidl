package com.galvavo.serviceproxy;

interface IVpnService {
    boolean isRunning();
}
