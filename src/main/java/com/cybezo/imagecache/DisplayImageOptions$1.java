package com.cybezo.imagecache;

/* synthetic */class DisplayImageOptions$1 {
}
