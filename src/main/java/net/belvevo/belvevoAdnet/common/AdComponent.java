package net.belvevo.belvevoAdnet.common;

/**
 * 広告部品を表すマーカーインターフェース
 */
public interface AdComponent {
}
