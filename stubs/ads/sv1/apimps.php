{"creative_url":"127.0.0.1:8080/banner.png","landing_url":"127.0.0.1:8080/banner.png","rotation_interval":"30","width":"320"}
