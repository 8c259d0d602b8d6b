// Stand-in for the AMap search SDK's PoiItemDetail (a place's detail; the app only receives it).
package com.amap.api.services.poisearch;

public class PoiItemDetail {
}
