CREATE TABLE IF NOT EXISTS demo_user (
    id BIGINT AUTO_INCREMENT PRIMARY KEY,
    user_name VARCHAR(64),
    age INT,
    create_time DATETIME
);
